/*
 * Builds the team screen from several row kinds. getItemViewType maps each item's IdComponent id
 * to one of the type constants, and onCreateViewHolder creates the matching holder, giving each
 * the presenter. Only the reports holder also gets scrollListener.
 */
package com.elberex.myteam.screens.employees.adapters

import android.view.ViewGroup

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.myteam.R
import com.elberex.myteam.screens.employees.EmployeesPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class MyTeamGroupListComponentAdapter(
        private val presenter: EmployeesPresenter,
        val scrollListener: HorizontalScrollListener.ScrollEventListener
) : ComponentAdapter() {

    override fun getItemViewType(position: Int): Int {
        // Example: id 13 gives tasksWidget (4). An item with no IdComponent, or an unlisted id
        // such as 5, falls through to employeesGroup (3).
        return when (getItem(position).data[IdComponent::class.java]?.let { it as? IdComponent }?.id) {
            12 -> managerWidget
            11 -> managersGroup
            9 -> reportsWidget
            13 -> tasksWidget
            else -> employeesGroup
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int,
                                    viewPresenter: Presenter<*, *, *, *>): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        return when (type) {
            reportsWidget -> {
                MyTeamResultListComponentHolder(parent, presenter, scrollListener)
            }
            employeesGroup -> {
                MyTeamUserListComponentHolder(parent, presenter)
            }
            managersGroup -> {
                MyTeamManagersListComponentHolder(parent, presenter)
            }
            tasksWidget -> {
                MyTeamEmployeesTasksHolder(parent, presenter)
            }
            managerWidget -> {
                // The manager header is the only layout inflated here. The other holders are given
                // parent instead.
                val itemView = inflateView(parent, R.layout.item_manager_header)
                MyTeamManagerComponentHolder(itemView, presenter)
            }
            else -> {
                MyTeamUserListComponentHolder(parent, presenter)
            }
        } as ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>
    }

    /**
     * View type values are separate from the item ids matched in getItemViewType. For example, id
     * 12 gives managerWidget, which is 0.
     */
    companion object {
        const val reportsWidget = 1
        const val managerWidget = 0
        const val employeesGroup = 3
        const val managersGroup = 2
        const val tasksWidget = 4
    }
}
