/*
 * Shows reward categories in a list and reports a tap on one as a "badge" widget click with id -1
 * and that Category. setData replaces the whole list and refreshes the adapter. Each
 * CategoryHolder fills a RewardsCategoryView from its ComponentData and sets its click handler
 * again on every bind.
 */
package com.elberex.profile.screens.dashboard.adapter.rewards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.data.Category
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ItemComponent
import com.elberex.core.view.RewardsCategoryView
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class RewardsCategoriesAdapter(
    val clickListener: DashboardAdapter.WidgetClickListener,
) : RecyclerView.Adapter<RewardsCategoriesAdapter.CategoryHolder>() {

    /**
     * The adapter's own copy of the rows; only setData changes it.
     */
    private val categories = mutableListOf<ComponentData>()

    fun setData(list: List<ComponentData>) {
        // Clearing first means a list of 0 or 1 items leaves the adapter empty. For example,
        // setData with one category gives getItemCount 0, and with two it gives 2.
        categories.clear()
        // Категории показываются только если их больше одной
        if (list.size > 1) categories.addAll(list)
        // Called even when nothing was added, so rows from an earlier list are removed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.reward_category_component, parent, false)
        return CategoryHolder(view, clickListener)
    }

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        holder.onBind(categories[position])
    }

    class CategoryHolder(
        view: View,
        val clickListener: DashboardAdapter.WidgetClickListener,
    ) : RecyclerView.ViewHolder(view) {

        private val rewardCategoryView: RewardsCategoryView by lazy {
            itemView.findViewById(R.id.reward_category_view)
        }

        fun onBind(actualData: ComponentData) {
            rewardCategoryView.setData(actualData)
            // The handler is replaced on each bind, so it uses the item bound now and not one from
            // an earlier position.
            itemView.setOnClickListener {
                val id = -1
                // The Category is looked up in the item's data by the ItemComponent class.
                val category = (actualData.data.get(ItemComponent::class.java) as? ItemComponent)?.get() as Category
                clickListener.onWidgetClick("badge", id, category)
            }
        }
    }
}
