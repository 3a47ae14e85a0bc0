/*
 * Reopens the draft picker with all stored drafts, passing the currently selected draft along with
 * the list.
 */
package com.elberex.tasks.screens.process

import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel

class ShowDraftsDialogAction(
	private val screen: TaskProcessScreen,
	private val drafts: TaskDetailsUiModel.Drafts
) : Function0<Unit> {
	override fun invoke() {
		screen.showSelectDraftDialog(drafts.items, drafts.selected)
	}
}
