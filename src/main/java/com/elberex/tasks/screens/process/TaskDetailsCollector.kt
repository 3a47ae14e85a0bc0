/*
 * Renders the task screen according to the state in the details. Process fills in the fields,
 * header and answers. Sent shows the completion view and clears the form. Limit shows the
 * limit-reached view. Each of these branches also sets whether back navigation is allowed; any
 * other state leaves the screen unchanged.
 */
package com.elberex.tasks.screens.process

import com.elberex.common.view.OneViewAdapter
import com.elberex.common_utils.notification.Message
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.tasks.R
import com.elberex.tasks.screens.process.adapter.TaskFieldsAdapter
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel
import kotlinx.coroutines.flow.FlowCollector

class TaskDetailsCollector(
 private val fieldsAdapter: TaskFieldsAdapter,
 private val descriptionAdapter: OneViewAdapter,
 private val screen: TaskProcessScreen,
 private val emptyFrameView: EmptyFrameView
) : FlowCollector<TaskDetailsUiModel> {
	override suspend fun emit(value: TaskDetailsUiModel) {
		val state = value.state
		if (state is TaskDetailsUiModel.State.Process) {
			fieldsAdapter.setItems(value.task.fields)
			if (value.review != null) {
				descriptionAdapter.setView(
					R.layout.item_task_status,
					TaskStatusInitializer(screen, value)
				)
				// Review entries are keyed by id, so when ids repeat the last entry wins; the
				// answers below are keyed by field id the same way.
				fieldsAdapter.setReview(value.review.fieldsReview.associateBy { it.id })
			} else {
				descriptionAdapter.setView(
					R.layout.item_task_header,
					TaskHeaderFallbackInitializer(screen, value)
				)
			}
			fieldsAdapter.setInput(value.answers.associateBy({ it.field.id }, { it.input }))
			// Back is blocked while the form is in progress and allowed again once it is sent or
			// the limit is reached.
			screen.canGoBack = false
		} else if (state is TaskDetailsUiModel.State.Sent) {
			screen.updateCompleteView(emptyFrameView, value.task.completion)
			fieldsAdapter.setItems(emptyList())
			fieldsAdapter.setInput(emptyMap())
			screen.canGoBack = true
		} else if (state is TaskDetailsUiModel.State.Limit) {
			screen.analyticService.sendTasksExpiredLimitOpenEvent()
			screen.updateLimitReachedView(emptyFrameView, value.task.completion)
			emptyFrameView.state = TaskProcessScreen.LimitReachedEmptyState
			fieldsAdapter.setItems(emptyList())
			if (state.storedAsDraft) {
				screen.showMessage(Message.Resource(R.string.tasks_draft_saved))
			}
			screen.canGoBack = true
		}
	}
}
