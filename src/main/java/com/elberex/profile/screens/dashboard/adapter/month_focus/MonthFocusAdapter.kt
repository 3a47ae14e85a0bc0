/*
 * Drives the horizontal month-focus list. getItemViewType maps each item's TypeStringComponent
 * type string to one of the view-type codes kept in MonthFocusItemHolder, and onCreateViewHolder
 * uses that code to pick the view. Every known code gets the wide material layout, while any other
 * code gets a bare View wrapped in the same holder class. Binding takes the item at that position
 * from the inherited items list.
 */
package com.elberex.profile.screens.dashboard.adapter.month_focus

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class MonthFocusAdapter(val clickListener: DashboardAdapter.WidgetClickListener) : CommonWidgetHorizontalAdapter<WidgetListComponentData, ComponentData>() {
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): CommonWidgetHolder<ComponentData> {
        val inflater = LayoutInflater.from(parent.context)
        // The five known codes share one layout and one holder class, so they differ only in being
        // recognised here.
        return when (type) {
            MonthFocusItemHolder.interview,
            MonthFocusItemHolder.discover,
            MonthFocusItemHolder.test,
            MonthFocusItemHolder.info,
            MonthFocusItemHolder.learningProgram,
            -> MonthFocusItemHolder(
                    inflater.inflate(R.layout.material_wide_holder_ds, parent, false),
                    clickListener
            )
            // unknown types get an empty placeholder view
            else -> MonthFocusItemHolder(View(parent.context), clickListener)
        }
    }

    /**
     * The code is read from the item's own data, so the same position can change view type when
     * the items change.
     */
    override fun getItemViewType(position: Int): Int {
        val type = items?.get(position)?.let {
            (it.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type
        }
        // For example, an item with type "test" yields 2 and "learning_program" yields 5. An item
        // with no TypeStringComponent, or with a type such as "quiz", falls through to the base
        // class result.
        return when (type) {
            "interview" -> MonthFocusItemHolder.interview
            "discover" -> MonthFocusItemHolder.discover
            "test" -> MonthFocusItemHolder.test
            "info" -> MonthFocusItemHolder.info
            "learning_program" -> MonthFocusItemHolder.learningProgram
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: CommonWidgetHolder<ComponentData>, position: Int) {
        // If items is null or the entry is null, the holder is not bound.
        items?.get(position)?.let {
            holder.onBind(it)
        }
    }

}
