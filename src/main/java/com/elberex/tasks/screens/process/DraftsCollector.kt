/*
 * Reacts to each emitted draft list. With no drafts it asks the view model for fresh input;
 * otherwise it opens the draft picker with nothing preselected.
 */
package com.elberex.tasks.screens.process

import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel
import kotlinx.coroutines.flow.FlowCollector

class DraftsCollector(
	private val screen: TaskProcessScreen
): FlowCollector<List<TaskDetailsUiModel.Drafts.Draft>> {
	override suspend fun emit(value: List<TaskDetailsUiModel.Drafts.Draft>) {
		if (value.isEmpty()) {
			screen.viewModel.requestInput(TaskProcessViewModel.Answer.New())
		} else {
			screen.showSelectDraftDialog(value, null)
		}
	}
}
