/*
 * Feeds the horizontal learning-items list on the dashboard. Every position gets a
 * LearningItemsItemHolder inflated from material_holder_ds and given the shared click listener.
 * The holder is bound with the ComponentData at that index of the inherited items list.
 */
package com.elberex.profile.screens.dashboard.adapter.learning_items

import android.view.LayoutInflater
import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.profile.R
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class LearningItemsAdapter(val clickListener: DashboardAdapter.WidgetClickListener) : CommonWidgetHorizontalAdapter<WidgetListComponentData, ComponentData>() {
    override fun getItemCount(): Int {
        // A null items list counts as empty, so nothing is created or bound until data arrives.
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonWidgetHolder<ComponentData> {
        val inflater = LayoutInflater.from(parent.context)
        // The parent is passed so its layout params apply, and attachToRoot is false because
        // RecyclerView attaches the view itself.
        return LearningItemsItemHolder(inflater.inflate(R.layout.material_holder_ds, parent, false), clickListener)
    }

    override fun onBindViewHolder(holder: CommonWidgetHolder<ComponentData>, position: Int) {
        // If items is null or the entry is null, the holder is left unbound.
        items?.get(position)?.let {
            holder.onBind(it)
        }
    }

}
