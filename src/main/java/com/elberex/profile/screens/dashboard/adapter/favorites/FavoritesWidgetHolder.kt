/*
 * Lists the user's favorites as material cards in a horizontal row. Every tap goes to the
 * dashboard's click listener under the key "favorites", and what is passed differs by target. A
 * title tap passes nothing. A card tap passes the favorite itself. A star tap passes
 * FavoriteClickArguments with a callback that removes the card from this row.
 */
package com.elberex.profile.screens.dashboard.adapter.favorites

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.MaterialComponentView
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.profile.screens.dashboard.adapter.WidgetGroupHolder

/**
 * The user's favorites: a tap opens the favorite, a tap on its star removes it from the favorites
 * (the row disappears once that is saved); the title opens the favorites list.
 */
class FavoritesWidgetHolder(
    view: View,
    clickListener: DashboardAdapter.WidgetClickListener,
    scrollListener: HorizontalScrollListener.ScrollEventListener
) : WidgetGroupHolder<WidgetListComponentData, ComponentData>(view, clickListener, scrollListener) {

    /**
     * Each holder gets its own Adapter bound to this holder's click listener.
     */
    override fun createAdapter(): CommonWidgetHorizontalAdapter<WidgetListComponentData, ComponentData> =
        Adapter(clickListener)

    override fun onWidgetClick() {
        // The title tap passes no id and no data.
        clickListener.onWidgetClick("favorites", null, null)
    }

    override fun onBind(actualData: WidgetData, title: String) {
        super.onBind(actualData, title)
        (actualData as? WidgetListComponentData)?.let { setItems(it) }
    }

    private class Adapter(val clickListener: DashboardAdapter.WidgetClickListener) :
        CommonWidgetHorizontalAdapter<WidgetListComponentData, ComponentData>() {

        /**
         * No items yet counts as zero cards.
         */
        override fun getItemCount(): Int = items?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonWidgetHolder<ComponentData> =
            ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_dashboard_favorite, parent, false))

        override fun onBindViewHolder(holder: CommonWidgetHolder<ComponentData>, position: Int) {
            items?.get(position)?.let { holder.onBind(it) }
        }

        private inner class ItemHolder(view: View) : CommonWidgetHolder<ComponentData>(view) {
            private val materialView: MaterialComponentView = view.findViewById(R.id.material_view)

            init {
                // Star tap: the card container's listener passes FavoriteClickArguments with
                // clickOn "favorites" and a callback the listener can call when the removal is
                // done.
                view.findViewById<View>(R.id.favorite_card_container).setOnClickListener {
                    val data = actualData ?: return@setOnClickListener
                    // Skipped when nothing is bound yet or the favorite carries no IdComponent.
                    val id = data.get<IdComponent>()?.id ?: return@setOnClickListener
                    clickListener.onWidgetClick("favorites", id, FavoriteClickArguments(data, "favorites")) {
                        // Removes the first element equal to the bound data from this adapter's
                        // list.
                        items?.remove(data)
                        // The whole list is redrawn because every card after the removed one
                        // shifts position.
                        notifyDataSetChanged()
                    }
                }
                // A tap elsewhere on the card passes the ComponentData itself and no callback, so
                // the listener gets a different argument type than for a star tap.
                itemView.setOnClickListener {
                    val data = actualData ?: return@setOnClickListener
                    data.get<IdComponent>()?.id?.let { clickListener.onWidgetClick("favorites", it, data) }
                }
            }

            override fun onBind(actualData: ComponentData) {
                super.onBind(actualData)
                // The card's content comes entirely from MaterialComponentView.
                materialView.setMaterial(actualData)
            }
        }
    }
}
