/*
 * Forwards each comment-removal event from the view model to TaskDetailsScreen.removeComment,
 * which edits the matching answer inside the given RecyclerView's adapter.
 */
package com.elberex.myteam.screens.materials_tab.task_details

import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.flow.FlowCollector

internal class TaskDetailsRemoveCommentCollector(
    private val screen: TaskDetailsScreen,
    private val recyclerView: RecyclerView
): FlowCollector<TaskDetailViewModel.RemoveCommentItem> {

    override suspend fun emit(value: TaskDetailViewModel.RemoveCommentItem) {
        screen.removeComment(recyclerView, value.answerId, value.commentId)
    }
}
