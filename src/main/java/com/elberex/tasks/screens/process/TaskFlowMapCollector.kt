/*
 * Each Unit signal triggers a fresh repository load of the task, emitted downstream as a
 * TaskModel.
 */
package com.elberex.tasks.screens.process

import com.elberex.tasks.data.model.TaskModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class TaskFlowMapCollector(
  private val collector: FlowCollector<TaskModel>,
  private val viewModel: TaskProcessViewModel,
  private val taskId: Int
) : FlowCollector<Unit> {
  override suspend fun emit(it: Unit) {
    collector.emit(
      withContext(Dispatchers.IO) {
        viewModel.taskRepository.getTask(taskId)
        }
    )
  }
}
