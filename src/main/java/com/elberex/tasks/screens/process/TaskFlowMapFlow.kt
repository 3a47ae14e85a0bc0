/*
 * Maps each Unit from upstream into a reloaded TaskModel by collecting upstream through
 * TaskFlowMapCollector; nothing runs until collect is called.
 */
package com.elberex.tasks.screens.process

import com.elberex.tasks.data.model.TaskModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class TaskFlowMapFlow(
  private val upstream: Flow<Unit>,
  private val viewModel: TaskProcessViewModel,
  private val taskId: Int
) : Flow<TaskModel> {
  override suspend fun collect(collector: FlowCollector<TaskModel>) {
    upstream.collect(TaskFlowMapCollector(collector,viewModel,taskId))
  }
}
