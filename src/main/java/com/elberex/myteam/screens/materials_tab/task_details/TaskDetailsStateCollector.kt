/*
 * Turns each view-model Result into screen state. Loading and Error show the empty view in its
 * loading or network state and hide the list. Error also shows a no-network message. Success hides
 * the empty view, fills the adapter, sets the title and the review buttons from the status, and
 * marks a new attempt as seen.
 */
package com.elberex.myteam.screens.materials_tab.task_details

import android.view.View

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.commonresources.views.EmptyFrameView.State
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.screens.materials_tab.task_details.adapter.TaskDetailsAdapter

import kotlinx.coroutines.flow.FlowCollector

internal class TaskDetailsStateCollector(
    private val emptyView: EmptyFrameView,
    private val recyclerView: RecyclerView,
    private val adapter: TaskDetailsAdapter,
    private val screen: TaskDetailsScreen,
    private val toolbar: ElberexToolbar,
    private val reviewBtnContainer: View
) : FlowCollector<TaskDetailViewModel.Result> {

    override suspend fun emit(value: TaskDetailViewModel.Result) {
        emptyView.state = when (value) {
            is TaskDetailViewModel.Result.Loading -> {
                emptyView.isVisible = true
                recyclerView.isVisible = false
                State.Loading
            }
            is TaskDetailViewModel.Result.Success -> {
                emptyView.isVisible = false
                recyclerView.isVisible = true
                // Rows go in this order: user if present, then status, then answers. With both
                // present and three answers there are five rows, and answers start at position 2.
                val list = mutableListOf<ItemModel>()

                value.user?.let { list.add(it) }
                value.status?.let { list.add(it) }
                list.addAll(value.items)
                adapter.items = list
                value.status?.also {
                    toolbar.title = it.taskTitle

                    // The value is stored on the screen so the keyboard handler can use it. It is
                    // true only when the manager check is required and the status is exactly
                    // "checking".
                    screen.isShowCheckContainer = it.isCheckRequiredByManager && it.status == "checking"

                    if (screen.isShowCheckContainer) {
                        reviewBtnContainer.visible()
                    } else {
                        reviewBtnContainer.gone()
                    }

                    // sendIsNew runs on every Success whose status is new, not only on the first
                    // one.
                    if (it.isNew) {
                        (screen.arguments as? TaskDetailsScreen.Arguments)?.also {
                            screen.viewModel.sendIsNew(it.attemptId)
                        }
                    }
                }
                State.List
            }
            is TaskDetailViewModel.Result.Error -> {
                emptyView.isVisible = true
                recyclerView.isVisible = false
                screen.showMessage(CommonMessage.NoNetworkError())
                State.Network
            }
        }
    }
}
