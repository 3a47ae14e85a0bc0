/*
 * Lists attached files in a RecyclerView, each row showing a thumbnail or a document icon, a type
 * hint and the uppercased extension with a readable size. setItems replaces the adapter's own copy
 * of the list and redraws every row. Each holder reports clicks to the adapter, which looks up the
 * file at the holder's current position and passes it with that position to the listener.
 */
package com.elberex.certification.widgets.answers.mcq.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elberex.certification.R
import com.elberex.certification.data.answers.FileItem
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.screens.tasks.LimitConstant
import com.elberex.core.utils.FileSizeUtils

class FileListAdapter(val listener: (FileItem, Int) -> Unit) :
    RecyclerView.Adapter<FileListAdapter.FileItemHolder>() {

    private val items: MutableList<FileItem> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_answer_file, parent, false)
        return FileItemHolder(view) {
            // The position is read at click time rather than at creation, so a recycled holder
            // reports the file it currently shows.
            listener.invoke(items[it.absoluteAdapterPosition], it.absoluteAdapterPosition)
        }
    }

    override fun onBindViewHolder(holder: FileItemHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /**
     * Copies the given files into the internal list, so later changes to the caller's list do not
     * affect the rows until setItems is called again.
     */
    fun setItems(files: List<FileItem>) {
        items.clear()
        items.addAll(files)
        notifyDataSetChanged()
    }

    class FileItemHolder(view: View, private val listener: (FileItemHolder) -> Unit) : RecyclerView.ViewHolder(view) {

        private val hint: TextView = view.findViewById(R.id.hint)
        private val title: TextView = view.findViewById(R.id.title)
        private val icon: ElberexImageComponentView = view.findViewById(R.id.icon)
        /**
         * Loaded once per holder and reapplied in bind for non-image files, because the image
         * branch clears the tint.
         */
        private val fileIconTint: ColorStateList? = ContextCompat.getColorStateList(itemView.context, R.color.selector_file_color)

        init {
            itemView.setOnClickListener {
                listener.invoke(this)
            }
        }

        fun bind(item: FileItem) {
            // Both branches set the placeholder, image and tint, because recycled holders would
            // otherwise keep the previous file's icon state.
            if ((LimitConstant.supportedExtensionImageJpgJpegPng + LimitConstant.supportedExtensionImage).contains(item.extension)) {
                icon.placeholderRes = R.drawable.ic_material_image_dark

                icon.imageTintList = null
                icon.setImage(Image(item.path))

                hint.text = itemView.context.getString(R.string.common_image_placeholder)
            } else {
                icon.placeholderRes = R.drawable.ic_material_document_dark

                icon.setImage(null)
                icon.imageTintList = fileIconTint

                hint.text = itemView.context.getString(R.string.common_file_placeholder)
            }
            // Marks a file with an error through the row's selected state, which the row's
            // drawables can react to.
            itemView.isSelected = item.error
            val size = FileSizeUtils.readableFileSizeAdvertised(item.size)
            title.text = itemView.context.getString(R.string.common_s_file_d_mb_text, item.extension.uppercase(), size)
        }
    }
}
