/*
 * Sends the fields currently held by the fields adapter to the view model, adding a sending
 * location source to the analytics data.
 */
package com.elberex.tasks.screens.process

import com.elberex.core.services.analytics.with
import com.elberex.tasks.screens.process.adapter.TaskFieldsAdapter

class OnSendClick(
	private val fieldsAdapter: TaskFieldsAdapter,
	private val screen: TaskProcessScreen,
): Function0<Unit> {
	override fun invoke() {
		val fields = fieldsAdapter.fields
		screen.viewModel.onSendClick(
			fields,
			screen.analyticData.with("task_location_source" to "task_location_source_sending")
		)
	}
}
