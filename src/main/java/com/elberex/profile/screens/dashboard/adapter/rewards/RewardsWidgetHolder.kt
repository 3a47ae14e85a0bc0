/*
 * Renders a rewards dashboard widget that has a badge list, fed through the adapter from the base
 * group holder, and a horizontal strip of reward categories. onBind lets the base class bind
 * first. It then adds up the scores of badges whose reward is awarded and appends that total, as a
 * plural string, to the title. Finally it passes the data to both lists through setItems. Every
 * click goes to the shared widget click listener, and a click on the whole widget is reported as
 * "badge".
 */
package com.elberex.profile.screens.dashboard.adapter.rewards

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.Reward
import com.elberex.core.quantityString
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.RewardDataComponent
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.profile.screens.dashboard.adapter.WidgetGroupHolder

class RewardsWidgetHolder(
    val view: View,
    clickListener: DashboardAdapter.WidgetClickListener,
    val scrollListener: HorizontalScrollListener.ScrollEventListener
) : WidgetGroupHolder<RewardDataComponent, ComponentData>(view, clickListener, scrollListener) {

    /**
     * Holds the category items that are shown beside the badge list, which lives in the base
     * class's adapter.
     */
    private val categoriesAdapter = RewardsCategoriesAdapter(clickListener)
    /**
     * The view lookup is deferred until first use, which is the init block below.
     */
    private val categoriesList: RecyclerView by lazy {
        itemView.findViewById<RecyclerView>(R.id.categories_list)
    }

    init {
        categoriesList.adapter = categoriesAdapter
        categoriesList.layoutManager =
            LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun onWidgetClick() {
        clickListener.onWidgetClick("badge", null, null)
    }

    override fun onBind(actualData: WidgetData, title: String) {
        super.onBind(actualData)
        // The cast throws for any other WidgetData type. After it, smart-casting gives access to
        // badgesData and categoriesData.
        actualData as RewardDataComponent
        val badgesData = actualData.badgesData
        // Each badge keeps its Reward inside an ItemComponent entry of its data map, keyed by the
        // component class.
        val awardedBadges = badgesData.filter { data ->
            val reward = (data.data[ItemComponent::class.java] as? ItemComponent)?.value as Reward
            reward.isAwarded
        }
        // Title shows the total score of awarded badges
        val totalPoints = awardedBadges.sumOf { data ->
            val reward = (data.data[ItemComponent::class.java] as? ItemComponent)?.value as Reward
            reward.scores
        }
        // If the title is "Rewards" and the awarded badges score 10 and 5, the result is "Rewards,
        // " followed by the plural string chosen for 15, with 15 filled in.
        titleTv.text = String.format(
            "%s, %s",
            title,
            itemView.context.quantityString(
                R.plurals.common_point_number_text,
                totalPoints,
                totalPoints
            )
        )
        setItems(actualData)
    }

    /**
     * Both adapters get fresh data on every bind, so the badges and categories always come from
     * the same RewardDataComponent.
     */
    override fun setItems(items: RewardDataComponent) {
        adapter.setData(items)
        categoriesAdapter.setData(items.categoriesData)
    }

    override fun createAdapter(): RewardsAdapter {
        return RewardsAdapter(clickListener)
    }
}
