/*
 * Lists the badges of a RewardDataComponent horizontally, with one RewardsItemHolder per badge.
 * Each holder gets the shared click listener and a callback that calls notifyDataSetChanged on
 * this adapter. As a result, a tap on any badge rebinds every badge in the list.
 */
package com.elberex.profile.screens.dashboard.adapter.rewards

import android.view.LayoutInflater
import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.view.results_widget.RewardDataComponent
import com.elberex.profile.R
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class RewardsAdapter(
    val clickListener: DashboardAdapter.WidgetClickListener,
) : CommonWidgetHorizontalAdapter<RewardDataComponent, ComponentData>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonWidgetHolder<ComponentData> {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_reward_component, parent, false)
        return RewardsItemHolder(view, clickListener) { notifyDataSetChanged() }
    }

    override fun getItemCount(): Int {
        return items?.badgesData?.size ?: 0
    }

    override fun onBindViewHolder(holder: CommonWidgetHolder<ComponentData>, position: Int) {
        // Binding is skipped when the data, the badge list or the element at this position is
        // missing.
        items?.badgesData?.get(position)?.let { holder.onBind(it) }
    }
}
