/*
 * Binds a CommentAnswer to a list row in one of two modes chosen by isShowAnswers. In edit mode it
 * shows an editable comment field; otherwise it shows the user's trimmed answer as read-only text
 * and, when one exists, a reviewer comment rendered as markdown. Tapping a file either reports it
 * to the selection listener (answers shown) or reopens the file dialog with retake and remove
 * options, and the add button opens the same dialog for a new file. SelectFileTakeHandler receives
 * the answer and this holder, and closing any dialog sends a FilePickItem to the listener. Each
 * update recomputes per-file error flags and file-limit state from the item.
 */
package com.elberex.certification.widgets.answers.mcq

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.certification.R
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.FileItem
import com.elberex.certification.data.answers.FilePickItem
import com.elberex.certification.data.answers.Item
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.certification.widgets.answers.mcq.adapter.FileListAdapter
import com.elberex.core.dialogs.SelectFileDialog
import com.elberex.core.toMarkDown

internal class CommentViewHolder(
    view: View, val selectionListener: SelectionListener<Item>
) : AnswersViewHolder<Item>(view) {

    companion object{
        /**
         * Once files.size reaches this count, update disables the add button; e.g. 10 files gives
         * isEnabled false and a title alpha of 0.7.
         */
        const val LimitFileCount = 10
    }

    private val comment: EditText = view.findViewById(R.id.comment)
    private val adminComment: TextView = view.findViewById(R.id.annotation_text)
    private val userComment: TextView = view.findViewById(R.id.user_comment)
    private val commentIcon: ImageView = view.findViewById(R.id.annotation_icon)
    private val userCommentLayout: View = view.findViewById(R.id.user_comment_layout)
    private val adminCommentLayout: View = view.findViewById(R.id.admin_comment_layout)
    private val adminCommentTitle: TextView = view.findViewById(R.id.annotation_title)
    private val fileLayout: View = view.findViewById(R.id.add_file_layer)
    private val fileTitle: TextView = view.findViewById(R.id.add_file_title)
    private val fileList: RecyclerView = view.findViewById(R.id.file_list)
    private val fileAdd: View = view.findViewById(R.id.add_file_click)
    private val fileAddIcon: View = view.findViewById(R.id.add_file_icon)
    /**
     * Clicks do nothing unless the bound item is a CommentAnswer, and the position argument is not
     * used.
     */
    private val adapter = FileListAdapter { item, position ->
        (actualItem as? CommentAnswer)?.apply {
            if (isShowAnswers) {
                showFile(item)
            } else {
                // Passing the tapped file makes showSelectFileDialog enable the retake and remove
                // options.
                showSelectFileDialog(itemView.context, this, item)
            }
        }
    }
    private val seeAllBtn: TextView = view.findViewById(R.id.see_all_btn)

    init {
        comment.addTextChangedListener(CommentTextWatcher(view, this))
        seeAllBtn.setOnClickListener {
            adminComment.maxLines = Integer.MAX_VALUE
            seeAllBtn.visibility = View.GONE
        }
        fileList.layoutManager = LinearLayoutManager(view.context)
        fileList.adapter = adapter
        fileAdd.setOnClickListener {
            (actualItem as? CommentAnswer)?.let {
                showSelectFileDialog(itemView.context, it, null)
            }
        }
    }

    override fun update(item: Item) {
        if (item !is CommentAnswer) {
            return
        }
        item.isSelected = isSelected

        if (!isShowAnswers) {
            comment.visibility = View.VISIBLE
            comment.setText(item.userAnswer)
            // Moves the cursor to the end of the restored text, so typing continues after the
            // existing answer.
            comment.setSelection(comment.length())
            comment.hint = item.hint
            comment.isEnabled = !isShowAnswers
            // Expanded items get at least 10 lines of height, and others get at least 3.
            comment.minLines = if (item.isExpanded) 10 else 3
            adminCommentLayout.visibility = View.GONE
            userCommentLayout.visibility = View.GONE
        } else {
            val adminCommentText = item.adminComment
            if (!adminCommentText.isNullOrEmpty()) {
                adminCommentLayout.visibility = View.VISIBLE
                commentIcon.setImageResource(R.drawable.ic_comment_squared)
                adminCommentTitle.text =
                    itemView.context.getString(R.string.common_comment_from_reviewer_text)
                adminComment.toMarkDown(adminCommentText)
                // lineCount is only known after layout, so the check runs in a posted task; 8 or
                // more lines show "See all" and 7 or fewer hide it.
                adminComment.post {
                    adminComment.lineCount.let {
                        if (it <= 7) {
                            seeAllBtn.visibility = View.GONE
                        } else {
                            seeAllBtn.visibility = View.VISIBLE
                        }
                    }
                }
            } else {
                adminCommentLayout.visibility = View.GONE
            }

            userCommentLayout.visibility = View.VISIBLE
            comment.visibility = View.GONE
            comment.visibility = View.GONE

            val userAnswer = item.userAnswerTrimmed
            if (userAnswer.isEmpty()) {
                // An empty trimmed answer is shown as a dash rather than a blank line.
                userComment.text = "—"
            } else {
                userComment.text = userAnswer
            }
        }

        if (item.isFileAvailable) {
            fileLayout.visibility = View.VISIBLE
            // The row's selected state carries item.error here, not the answer's selection.
            itemView.isSelected = item.error
            val sb = StringBuilder()
            sb.append(itemView.context.getString(R.string.common_attach_file_text))
            // A required attachment gets " *" appended to the title.
            if (item.isFileRequired) {
                sb.append(" *")
            }
            fileTitle.text = sb.toString()
            fileAdd.isEnabled = item.files.size < LimitFileCount
            fileTitle.alpha = if (fileAdd.isEnabled) 1f else 0.7f
            fileAddIcon.alpha = fileTitle.alpha
        } else {
            fileLayout.visibility = View.GONE
        }

        if (item.files.isNotEmpty()) {
            // Matches files by id against item.errors: a file is flagged when its id appears
            // there, and every other file is cleared.
            val errorMap = item.errors.associateBy { it.id }
            item.files.forEach {
                it.error = errorMap[it.id] != null
            }
            adapter.setItems(item.files)
        } else {
            // Clears any rows left over from the previously bound item.
            adapter.setItems(emptyList())
        }
    }

    private fun showSelectFileDialog(
        context: Context, item: CommentAnswer, fileItem: FileItem?
    ) {
        // A new file gets the plain files config, while an existing file also gets the retake and
        // remove options.
        val configBuilder = SelectFileDialog.Config.Builder().files()
        if (fileItem != null) {
            configBuilder.retake(true)
            configBuilder.remove()
        }
        val config = configBuilder.build()
        val action = SelectFileDialog(config, SelectFileTakeHandler(
        fileRemove = fileItem, commentAnswer = item, holder = this))
        val dialog = action.create(context)
        dialog.setOnDismissListener {
            // Fires on every dismissal, whether or not a file was picked, with position -1 and a
            // FilePickItem(true).
            selectionListener.onSelect(FilePickItem(true), -1, false)
        }
        dialog.show()
        // Clears the error and rebinds right after showing the dialog, before any file is chosen.
        item.error = false
        update(item)
    }

    private fun showFile(item: FileItem) {
        selectionListener.onSelect(item, absoluteAdapterPosition, true)
    }

    private fun updateSelected(item: CommentAnswer) {
        // Reports the answer with its isAnswered value as the third argument.
        selectionListener.onSelect(item, absoluteAdapterPosition, item.isAnswered)
    }
}
