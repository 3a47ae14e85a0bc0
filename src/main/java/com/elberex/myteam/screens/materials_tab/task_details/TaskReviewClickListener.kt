/*
 * Row callbacks for a task review. The two abstract methods are left to the implementer, and the
 * default onCommentClick routes a comment's click type to one of them.
 */
package com.elberex.myteam.screens.materials_tab.task_details

import androidx.recyclerview.widget.RecyclerView
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.screens.materials_tab.task_details.adapter.TaskCommentsAdapter

/** What the rows of a task attempt's review report to their screen. */
interface TaskReviewClickListener {

    /** A long comment in the row at [position] was rolled up. */
    fun onCollapseComment(position: Int)

    /** The manager asked to remove their comment [commentId] to answer [answerId]. */
    fun onRemoveComment(answerId: Int, commentId: Int)

    /** A comment of the answer row [holder] reported [type] (TaskCommentsAdapter.TypeCollapse or TypeDelete). */
    fun onCommentClick(holder: RecyclerView.ViewHolder, comment: ItemModel.ItemModelWithComment.ReviewerCommentModel, type: Int) {
        when (type) {
            // Collapse reports the answer row's position in the outer adapter, not the comment's
            // position in its inner list.
            TaskCommentsAdapter.TypeCollapse -> onCollapseComment(holder.absoluteAdapterPosition)
            // Delete passes the comment's answer id with its own id; other type values are
            // ignored.
            TaskCommentsAdapter.TypeDelete -> onRemoveComment(comment.answerId, comment.id)
        }
    }
}
