/*
 * Records the task as new under the module with tag "task", then persists the change.
 */
package com.elberex.tasks.screens.process

import com.elberex.core.events.CoreEvents
import com.elberex.tasks.data.model.TaskModel

internal suspend inline fun taskFlowIsNewLambda(
  viewModel: TaskProcessViewModel,
  moduleId: Int,
  task: TaskModel
) {
  viewModel.isNewEntityRepository.addIsNew(moduleId, task.id, "task")
  runCatching {
    viewModel.isNewEntityRepository.update()
  }.onFailure { it.printStackTrace() }.onSuccess {
    runCatching {
      viewModel.appEventBus.fireEventOnUiThread(CoreEvents.IsNewChanged(moduleId))
    }.onFailure { it.printStackTrace() }
  }
}
