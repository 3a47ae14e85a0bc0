/*
 * TaskDetailsCollector passes this to setView with the item_task_header layout when the details
 * carry no review.
 */
package com.elberex.tasks.screens.process

import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel

class TaskHeaderFallbackInitializer(
 private val screen: TaskProcessScreen,
 private val model: TaskDetailsUiModel
) : Function1<Any, Unit> {
	override fun invoke(it: Any) {}
}
