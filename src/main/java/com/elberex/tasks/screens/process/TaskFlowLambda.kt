/*
 * Suspends to fetch one task from the view model's repository.
 */
package com.elberex.tasks.screens.process

private suspend fun taskFlowLambda(viewModel: TaskProcessViewModel, taskId: Int) =
  viewModel.taskRepository.getTask(taskId)
