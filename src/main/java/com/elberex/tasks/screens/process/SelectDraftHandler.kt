/*
 * Handles the choice made in the draft picker. Picking a draft requests that draft's input and
 * logs a continue click; picking new requests fresh input and logs a restart click.
 */
package com.elberex.tasks.screens.process

import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel
import com.elberex.tasks.screens.process.dialogs.SelectDraftDialog

class SelectDraftHandler(
 private val selected: TaskDetailsUiModel.Drafts.Draft?,
 private val screen: TaskProcessScreen
) : Function1<SelectDraftDialog.Select, Unit> {
	override fun invoke(it: SelectDraftDialog.Select) {
		when (it) {
			is SelectDraftDialog.Select.Draft -> {
				// Picking the draft that is already selected does nothing; when no draft is
				// selected, every pick is loaded.
				val isSame = selected != null && selected.id == it.id
				if (isSame) return
				screen.viewModel.requestInput(TaskProcessViewModel.Answer.Draft(it.id))
				screen.analyticService.sendActionClickOnContinueBtn()
			}
			is SelectDraftDialog.Select.New -> {
				screen.viewModel.requestInput(TaskProcessViewModel.Answer.New())
				screen.analyticService.sendActionClickOnRestartBtn()
			}
		}
	}
}
