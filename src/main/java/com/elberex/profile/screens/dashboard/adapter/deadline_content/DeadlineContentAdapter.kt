/*
 * Supplies the deadline widget's horizontal row. Each entry of the widget's component list is
 * inflated into the shared material layout and shown by a DeadlineContentItemHolder, which also
 * receives the dashboard click listener. Rows come from the base adapter's items property, so the
 * count and the binding both read that same property.
 */
package com.elberex.profile.screens.dashboard.adapter.deadline_content

import android.view.LayoutInflater
import android.view.ViewGroup
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

internal class DeadlineContentAdapter(val clickListener: DashboardAdapter.WidgetClickListener):
    CommonWidgetHorizontalAdapter<WidgetListComponentData, ComponentData>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): CommonWidgetHolder<ComponentData> {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.material_holder_ds, parent, false
        )
        return DeadlineContentItemHolder(view, clickListener)
    }

    /**
     * A null items value counts as zero rows, so nothing is bound before data arrives.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: CommonWidgetHolder<ComponentData>, position: Int) {
        items?.get(position)?.let { data ->
            holder.onBind(data)
        }
    }
}
