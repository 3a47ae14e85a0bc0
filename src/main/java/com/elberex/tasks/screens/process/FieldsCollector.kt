/*
 * Applies each field's input and validation result to the fields adapter and shows the reasons for
 * invalid input as error messages. When the update covers more than one field, it also scrolls the
 * list to the first field that has an error.
 */
package com.elberex.tasks.screens.process

import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.tasks.screens.process.adapter.TaskFieldsAdapter
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel
import kotlinx.coroutines.flow.FlowCollector

class FieldsCollector(
 private val fieldsAdapter: TaskFieldsAdapter,
 private val screen: TaskProcessScreen,
 private val list: RecyclerView
) : FlowCollector<List<TaskDetailsUiModel.Field>> {
	override suspend fun emit(value: List<TaskDetailsUiModel.Field>) {
		value.forEach { answer ->
			fieldsAdapter.updateInput(answer.field, answer.input, answer.error)
			// Only NotValidInput errors that carry a reason produce a message; the adapter above
			// still receives every kind of error.
			val error = answer.error as? TaskDetailsUiModel.Field.Error.NotValidInput ?: return@forEach
			error.reason?.let { screen.showMessage(CommonMessage.error(it)) }
		}

		if (value.size > 1) {
			val firstError = value.firstOrNull { it.error != null }
			if (firstError != null) {
				val firstErrorPosition = fieldsAdapter.getItemPosition(firstError.field)
				if (firstErrorPosition != RecyclerView.NO_POSITION) {
					// items placed before the fields adapter in the concatenated list
					val offset = list.adapter?.let { it.itemCount - fieldsAdapter.itemCount } ?: 0
					// With one header item and five fields, the offset is 1, so a first error at
					// field position 2 scrolls to row 3.
					screen.scrollTo(list, firstErrorPosition + offset)
				}
			}
		}
	}
}
