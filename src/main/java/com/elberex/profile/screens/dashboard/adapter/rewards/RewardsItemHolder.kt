/*
 * Shows one reward through RewardComponentView. On a tap, it reports a "badge" widget click with
 * no id and the Reward taken from the bound item's ItemComponent. It then runs the callback from
 * its adapter.
 */
package com.elberex.profile.screens.dashboard.adapter.rewards

import android.view.View
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.Reward
import com.elberex.core.view.RewardComponentView
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class RewardsItemHolder(
    view: View,
    val clickListener: DashboardAdapter.WidgetClickListener,
    val callback: () -> Unit,
) : CommonWidgetHolder<ComponentData>(view) {

    private val reward: RewardComponentView = itemView.findViewById(R.id.reward)

    init {
        itemView.setOnClickListener {
            // This local shadows the reward view field, which is why the lambda below uses a
            // qualified name.
            val reward = (actualData?.data?.get(ItemComponent::class.java) as? ItemComponent)?.value as Reward
            clickListener.onWidgetClick(
                "badge",
                null,
                reward,
                { _ -> actualData?.let { this@RewardsItemHolder.reward.setMaterial(it) } }
            )
            // Runs after the listener call.
            callback.invoke()
        }
    }

    override fun onBind(actualData: ComponentData) {
        super.onBind(actualData)
        reward.setMaterial(actualData)
    }
}
