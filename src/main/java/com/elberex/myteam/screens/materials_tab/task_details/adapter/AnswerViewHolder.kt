/*
 * View holder for text and multiple-choice answers. The base class binds the question, the
 * member's comment and the input field. This one fills the answer text and the inner comment list,
 * whose clicks go to the listener along with this holder so the row's position can be found.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.R
import com.elberex.myteam.screens.materials_tab.task_details.TaskReviewClickListener

/** A text or choice answer row: the answer (the chosen options, marked) and the reviewers' comments. */
internal class AnswerViewHolder(
    view: View,
    timeHandler: ElberexTimeHandler,
    listener: TaskReviewClickListener
) : CommentInputViewHolder(view) {

    private val answer: TextView = view.findViewById(R.id.answer)
    private val commentsAdapter = TaskCommentsAdapter(timeHandler) { comment, type ->
        listener.onCommentClick(this, comment, type)
    }

    init {
        view.findViewById<RecyclerView>(R.id.comments_list).apply {
            layoutManager = LinearLayoutManager(view.context)
            adapter = commentsAdapter
        }
    }

    override fun bind(item: ItemModel) {
        super.bind(item)
        answer.text = when (item) {
            is ItemModel.ItemModelWithComment.Input -> item.answer
            is ItemModel.ItemModelWithComment.MultipleChoice ->
                item.answers.joinToString("\n") { (if (it.isSelected) "● " else "○ ") + it.answer }
            else -> ""
        }
        // Any other item gets an empty list, so a reused holder shows no comments from its
        // previous row.
        commentsAdapter.setItems((item as? ItemModel.ItemModelWithComment)?.reviewerComments.orEmpty())
    }
}
