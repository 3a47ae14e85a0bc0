/*
 * Base holder for answer rows. bind shows the question and the member's comment and fills the
 * input from the item. A text watcher writes every edit back to the bound item, so typed text is
 * kept in the item when the row is rebound.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ItemModel

/**
 * An answer row: the question, the member's comment, and the field where the manager types a
 * comment to the answer, kept in the bound item's reviewerCommentInput.
 */
open class CommentInputViewHolder(view: View) : EmptyViewHolder(view) {

    private val question: TextView = view.findViewById(R.id.question)
    private val userComment: TextView = view.findViewById(R.id.user_comment)
    protected val reviewerCommentInput: EditText = view.findViewById(R.id.reviewer_comment_input)
    /**
     * The answer that edits are written to; null while binding, or when the row holds no
     * commentable item.
     */
    private var item: ItemModel.ItemModelWithComment? = null

    init {
        reviewerCommentInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                item?.reviewerCommentInput = s?.toString().orEmpty()
            }
        })
    }

    override fun bind(item: ItemModel) {
        // Cleared before setText, because the watcher fires on that call and would otherwise write
        // the new text into the previous row's item.
        this.item = null
        // Any other item returns here, leaving the views as they were and item null, so edits are
        // not stored.
        val answer = item as? ItemModel.ItemModelWithComment ?: return
        question.text = answer.name
        if (answer.comment.isNotEmpty()) {
            userComment.text = answer.comment
            userComment.visible()
        } else {
            userComment.gone()
        }
        reviewerCommentInput.setText(answer.reviewerCommentInput)
        if (answer.isAllowCommenting) reviewerCommentInput.visible() else reviewerCommentInput.gone()
        // Set only after the fields are filled; from here on, edits go to this answer.
        this.item = answer
    }
}
