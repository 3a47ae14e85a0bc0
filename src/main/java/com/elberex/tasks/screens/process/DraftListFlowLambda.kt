/*
 * Maps the repository's draft list for a task into Drafts.Draft UI items, copying id, name and
 * creation time unchanged.
 */
package com.elberex.tasks.screens.process

import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel

private fun draftListFlowLambda(viewModel: TaskProcessViewModel, taskId: Int) =
  viewModel.draftRepository.getDraftListByTaskId(taskId)
    .map { taskDraftModel ->
      TaskDetailsUiModel.Drafts.Draft(
        id = taskDraftModel.id,
        name = taskDraftModel.name,
        createdAt = taskDraftModel.createdAt
      )
    }
