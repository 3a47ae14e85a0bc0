/*
 * Shows one file item of a task review: a title, a type label, a line with extension and size, an
 * image or document thumbnail, reviewer comments in a nested list and an optional comment input.
 * Taps on the file area go to clickListener with this holder, and taps on a comment go to the
 * scroll listener's onCommentClick with this holder, the view and the comment. bind fills
 * everything from a File item and resets each part, so a recycled holder shows nothing from its
 * previous item.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.gone
import com.elberex.core.isImage
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.utils.FileUtils
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.screens.materials_tab.task_details.TaskReviewClickListener

import java.util.Locale

import kotlin.math.roundToInt

/**
 * File view holder
 */
class FileViewHolder(
    view: View,
    timeHandler: ElberexTimeHandler,
    scrollListener: TaskReviewClickListener,
    val clickListener: (FileViewHolder) -> Unit
) : CommentInputViewHolder(view) {

    /**
     * Item title
     */
    private val title: TextView = view.findViewById(R.id.item_title)

    /**
     * Item image
     */
    private val image: ElberexImageComponentView = view.findViewById(R.id.item_image)

    /**
     * File type
     */
    private val fileType: TextView = view.findViewById(R.id.item_file_type)

    /**
     * File size
     */
    private val fileSize: TextView = view.findViewById(R.id.item_file_size)

    private val commentsList: RecyclerView = view.findViewById(R.id.comments_list)

    /**
     * The nested adapter is created once per holder and reused across binds; its items are
     * replaced on every bind.
     */
    private val commentsAdapter: TaskCommentsAdapter = TaskCommentsAdapter(
        timeHandler
    ) { view, comment ->
        scrollListener.onCommentClick(this, view, comment)
    }

    init {
        view.findViewById<View>(R.id.file_layout)
            .setOnClickListener { clickListener.invoke(this) }

        commentsList.layoutManager = LinearLayoutManager(view.context)
        commentsList.adapter = commentsAdapter
    }

    override fun bind(item: ItemModel) {
        super.bind(item)
        // The base bind runs for any item, but the fields below are only filled for File items;
        // other kinds keep whatever was shown before.
        if (item !is ItemModel.ItemModelWithComment.File) return

        this.fileSize.visibility = View.GONE

        val fileName = item.file.fileName

        fileSize.maxLines = 1

        val ext: String = getExtensionFromUrl(fileName)

        fileSize.text = getSizeDescription(ext, item.file.size)

        fileType.text = when (item.type) {
            "image" ->
                itemView.context.string(R.string.common_image_placeholder)
            else ->
                itemView.context.string(R.string.common_file_placeholder)
        }

        title.text = item.name

        // The extension is checked in lowercase, so the uppercased value from getExtensionFromUrl
        // is compared consistently.
        if (ext.lowercase(Locale.getDefault()).isImage()) {
            image.setPlaceholder(ContextCompat.getDrawable(itemView.context, R.drawable.ic_material_image_bg_light))
            image.setImage(Image(item.file))
        } else {
            // Clearing the image matters for recycled holders, which would otherwise keep a
            // previous item's picture behind the document placeholder.
            image.setImage(null)
            image.setPlaceholder(ContextCompat.getDrawable(itemView.context, R.drawable.ic_material_document_bg_light))
        }

        this.fileSize.visibility = View.VISIBLE

        if (item.reviewerComments.isNotEmpty()) {
            commentsList.visible()
            commentsAdapter.setItems(item.reviewerComments)
        } else {
            commentsList.gone()
            // Emptying the nested adapter keeps a recycled holder from holding the previous item's
            // comments while hidden.
            commentsAdapter.setItems(emptyList())
        }

        if (item.isAllowCommenting) {
            reviewerCommentInput.setText(item.reviewerCommentInput)
            reviewerCommentInput.visible()
        } else {
            reviewerCommentInput.gone()
        }
    }

    /**
     * Takes the text after the last dot, cuts any query part and uppercases it, e.g.
     * 'report.pdf?token=a' gives 'PDF'; a name with no dot gives an empty string.
     */
    private fun getExtensionFromUrl(path: String): String {
        val dotIndex = path.lastIndexOf('.', ignoreCase = false)
        // Path without an extension
        if (dotIndex < 0) return ""
        return path
            .substring(dotIndex)
            .substringBefore('?')
            .replace(".", "")
            .uppercase(Locale.getDefault())
    }

    /**
     * Sizes above 1 MB show in megabytes with one decimal, e.g. 1.5 MB worth of bytes gives '1.5';
     * anything from 0 up to exactly 1 MB shows as whole kilobytes, rounded; a negative size gives
     * an empty string.
     */
    private fun getSizeDescription(extension: String, fileSize: Long) = when {
        fileSize.toFloat() / FileUtils.ONE_MB_IN_BYTE > 1F -> String.format(
            itemView.context.getString(com.elberex.core.R.string.common_s_file_d_mb_text),
            extension,
            String.format(
                "%.1f " + itemView.context.getString(R.string.auth_update_size_d_mb_text),
                fileSize.toFloat() / FileUtils.ONE_MB_IN_BYTE
            )
        )
        fileSize.toFloat() / FileUtils.ONE_MB_IN_BYTE > 1F || fileSize.toFloat() / FileUtils.ONE_MB_IN_BYTE >= 0F -> String.format(
            itemView.context.getString(com.elberex.core.R.string.common_s_file_d_mb_text),
            extension,
            String.format(
                "%d " + itemView.context.getString(R.string.common_kb_unit),
                (fileSize.toFloat() / FileUtils.ONE_KB_IN_BYTE).roundToInt()
            )
        )
        else -> ""
    }

}
