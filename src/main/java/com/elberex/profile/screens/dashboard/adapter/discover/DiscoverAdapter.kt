/*
 * Feeds the dashboard's horizontal discover row. The base adapter holds a DiscoverData, and its
 * discovers list gives both the row count and the item bound at each position. Each item is shown
 * by a DiscoverItemHolder inflated from item_dashboard_discover.
 */
package com.elberex.profile.screens.dashboard.adapter.discover

import android.view.LayoutInflater
import android.view.ViewGroup
import com.elberex.core.R
import com.elberex.core.view.results_widget.Discover
import com.elberex.core.view.results_widget.DiscoverData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

internal class DiscoverAdapter(val clickListener: DashboardAdapter.WidgetClickListener):
    CommonWidgetHorizontalAdapter<DiscoverData, Discover>() {

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): CommonWidgetHolder<Discover> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_dashboard_discover, parent, false)
        return DiscoverItemHolder(view, clickListener)
    }

    /**
     * Either a null DiscoverData or a null discovers list gives zero rows.
     */
    override fun getItemCount(): Int = items?.discovers?.size ?: 0

    override fun onBindViewHolder(holder: CommonWidgetHolder<Discover>, position: Int) {
        // The position is bounded by the count above, so it always indexes the same discovers
        // list.
        items?.discovers?.get(position)?.let { data ->
            holder.onBind(data)
        }
    }
}
