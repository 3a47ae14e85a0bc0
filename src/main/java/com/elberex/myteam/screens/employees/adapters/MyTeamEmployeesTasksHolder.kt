/*
 * A view holder for the tasks card in the team list. It inflates item_tasks_widget_card, sends
 * taps on the whole card to the presenter with the tag "task_click", and sets the description line
 * from the item's IsNewCountComponent count.
 */
package com.elberex.myteam.screens.employees.adapters

import android.view.ViewGroup

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.gone
import com.elberex.core.inflate
import com.elberex.core.quantityString
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.myteam.R
import com.elberex.myteam.screens.employees.EmployeesPresenter

/**@param presenter: экземпляр [EmployeesPresenter] обрабатывает нажатие на карточку задач.*/
class MyTeamEmployeesTasksHolder(parent: ViewGroup,
                                 private val presenter: EmployeesPresenter)
    : ComponentHolder(parent.inflate(R.layout.item_tasks_widget_card)) {

    private val description: StatusTextView = itemView.findViewById(R.id.description)

    init {
        // One listener, set at creation, serves every later binding, because it reads actualData
        // when tapped rather than capturing it.
        itemView.setOnClickListener {
            presenter.onComponentClick(actualData as ComponentData, "task_click")
        }
    }

    /**
     * There are three cases. A positive count, such as 3, shows NEW status with plural text
     * formatted with 3. Exactly -1 hides the line. A null count, 0 or any other negative shows
     * ASSIGNED status with the no-tasks text.
     */
    override fun refreshState(actualData: ComponentData?) {
        val newTasksCount = actualData?.data?.get(IsNewCountComponent::class.java)
                ?.let { it as? IsNewCountComponent }
                ?.count
        when {
            newTasksCount != null && newTasksCount > 0 -> {
                description.apply {
                    setStatus(StatusMaterial.NEW)
                    // The count is passed twice: once to pick the plural form and once as the
                    // format argument.
                    text = quantityString(R.plurals.myteam_widget_require_verification_task_quantity_text,
                            newTasksCount, newTasksCount)
                }.visible()
            }
            // -1 is kept apart from 0. Here the line disappears entirely instead of showing the
            // no-tasks message.
            newTasksCount == -1 -> {
                description.text = ""
                description.gone()
            }
            else -> {
                description.apply {
                    setStatus(StatusMaterial.ASSIGNED)
                    text = string(R.string.myteam_tasks_error_no_task_title)
                }.visible()
            }
        }
    }
}
