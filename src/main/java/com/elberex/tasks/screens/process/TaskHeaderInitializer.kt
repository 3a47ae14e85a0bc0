/*
 * TaskModelCollector passes this to setView with the item_task_header layout.
 */
package com.elberex.tasks.screens.process

import com.elberex.tasks.data.model.TaskModel

class TaskHeaderInitializer(
 private val screen: TaskProcessScreen,
 private val model: TaskModel
) : Function1<Any, Unit> {
	override fun invoke(it: Any) {}
}
