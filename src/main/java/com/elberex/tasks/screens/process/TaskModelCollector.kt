/*
 * Applies each task model to the screen: it adds the task title to the analytics data, sets the
 * toolbar title and favorite state, and fills in the header and fields.
 */
package com.elberex.tasks.screens.process

import androidx.appcompat.widget.Toolbar
import com.elberex.common.view.OneViewAdapter
import com.elberex.core.services.analytics.with
import com.elberex.tasks.R
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.screens.process.adapter.TaskFieldsAdapter
import kotlinx.coroutines.flow.FlowCollector

class TaskModelCollector(
 private val screen: TaskProcessScreen,
 private val toolbar: Toolbar,
 private val descriptionAdapter: OneViewAdapter,
 private val fieldsAdapter: TaskFieldsAdapter
) : FlowCollector<TaskModel> {
	override suspend fun emit(value: TaskModel) {
		screen.analyticData = screen.analyticData.with("task_title" to value.name)
		toolbar.title = value.name
		screen.updateIsFavorite(value.isFavorite, toolbar)

		// When the task's limit is reached, the header and the field list are left unchanged.
		if (!value.isLimitReached) {
			descriptionAdapter.setView(
				R.layout.item_task_header,
				TaskHeaderInitializer(screen, value)
			)
			fieldsAdapter.setItems(value.fields)
		}
	}
}
