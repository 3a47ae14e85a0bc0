/*
 * Renders the dashboard as a list of widgets. Each widget's type string maps to a numeric view
 * type, and that view type picks a holder and a layout. Assigning items drops widgets with unknown
 * types and refreshes the list, so getItemViewType, onCreateViewHolder and onBindViewHolder only
 * see known widgets. The constructor's listeners and timer are passed into the holders that need
 * them, and group holders also receive the widget name as a title.
 */
package com.elberex.profile.screens.dashboard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.R
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.ElberexCountDownTimer
import com.elberex.profile.screens.dashboard.DashboardScreen
import com.elberex.profile.screens.dashboard.adapter.banners.BannersWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.continue_.ContinueWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.deadline_content.DeadlineContentWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.discover.DiscoverWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.favorites.FavoritesWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.kpi.KpiWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.last_active.LastActiveWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.learning_items.LearningItemsWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.month_focus.MonthFocusWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.myresults.MyResultsWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.myteam.MyTeamWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.offline.OfflineWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.rating.RatingWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.rewards.RewardsWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.sync.SyncWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.tests.TestsWidgetHolder

class DashboardAdapter(val timer: ElberexCountDownTimer, val scrollListener: HorizontalScrollListener.ScrollEventListener, val widgetClickListener: WidgetClickListener, val longPressListener: DashboardScreen.LongPressListener) :
    RecyclerView.Adapter<CommonWidgetHolder<WidgetData>>() {

    // Only widgets with a known view type are kept
    var items: List<Widget> = listOf()
        set(value) {
            // Filtering here means getItemViewType never sees -1 for a stored widget.
            field = value.filter { getAdapterType(it.type) != -1 }
            // This is a full refresh with no diffing, so every visible holder is rebound after any
            // assignment, even when the new list is identical.
            notifyDataSetChanged()
        }

    private var orientation: Int = 0

    @CallSuper
    override fun onBindViewHolder(holder: CommonWidgetHolder<WidgetData>, position: Int) {
        // Group holders take the widget name as their row title through the two-argument onBind;
        // all other holders get only the widget data.
        if (holder is WidgetGroupHolder<*, *>) {
            holder.onBind(items[position].data, items[position].name)
        } else {
            holder.onBind(items[position].data)
        }
    }

    @CallSuper
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonWidgetHolder<WidgetData> {

        val inflater = LayoutInflater.from(parent.context)
        // Each number here must equal what getAdapterType returns for the type. For example,
        // "badge" maps to 13, which builds a RewardsWidgetHolder on the reward-group layout. The
        // numbers 3, 5, 9 and 11 are never produced, and because items are filtered, the else
        // branch is not reached for stored widgets.
        val holder = when (viewType) {

            0 ->
                RatingWidgetHolder(inflater.inflate(R.layout.item_widget_rating, parent, false), widgetClickListener)

            1 ->
                ContinueWidgetHolder(inflater.inflate(R.layout.item_widget_button, parent, false), widgetClickListener)

            // Holders that show an inner horizontal list also receive scrollListener.
            2 ->
                MyTeamWidgetHolder(inflater.inflate(R.layout.item_widget_group, parent, false), widgetClickListener, scrollListener)

            4 ->
                TestsWidgetHolder(inflater.inflate(R.layout.item_widget_group, parent, false), widgetClickListener, scrollListener)

            // The offline widget is the only holder built without a click listener.
            10 ->
                OfflineWidgetHolder(inflater.inflate(R.layout.item_dashboard_offline, parent, false))

            99 ->
                SyncWidgetHolder(inflater.inflate(R.layout.item_widget_sync, parent, false), widgetClickListener)

            6 ->
                MonthFocusWidgetHolder(inflater.inflate(R.layout.item_widget_group, parent, false), widgetClickListener, scrollListener)

            7 ->
                MyResultsWidgetHolder(inflater.inflate(R.layout.item_widget_group_title_addition, parent, false), widgetClickListener, scrollListener)

            8 ->
                DiscoverWidgetHolder(inflater.inflate(R.layout.item_widget_group, parent, false), widgetClickListener, scrollListener)

            12 ->
                KpiWidgetHolder(inflater.inflate(R.layout.item_widget_kpi, parent, false), widgetClickListener)

            13 ->
                RewardsWidgetHolder(inflater.inflate(R.layout.item_widget_reward_group, parent, false), widgetClickListener, scrollListener)

            14 ->
                LastActiveWidgetHolder(inflater.inflate(R.layout.item_widget_last_activity, parent, false), widgetClickListener)

            15 ->
                LearningItemsWidgetHolder(inflater.inflate(R.layout.item_widget_group, parent, false), widgetClickListener, scrollListener)

            16 ->
                FavoritesWidgetHolder(inflater.inflate(R.layout.item_widget_group, parent, false), widgetClickListener, scrollListener)

            17 ->
                DeadlineContentWidgetHolder(inflater.inflate(R.layout.item_widget_group, parent, false), widgetClickListener, scrollListener)

            // Banners are the only holder that also takes the countdown timer and the long-press
            // listener.
            18 ->
                BannersWidgetHolder(inflater.inflate(R.layout.item_widget_banners, parent, false), timer, widgetClickListener, scrollListener, longPressListener)


            else ->
                object : CommonWidgetHolder<WidgetData>(inflater.inflate(R.layout.item_empty, parent, false)) {}
        }

        return holder
    }

    /**
     * This never returns -1 for a stored item, because the items setter filters out unknown types.
     */
    override fun getItemViewType(position: Int): Int {
        return getAdapterType(items[position].type)
    }

    /**
     * Maps a widget type string to a view type; for example, "test" gives 4 and "sync" gives 99.
     * Unknown strings give -1, which the items setter uses as its signal to drop a widget.
     */
    private fun getAdapterType(type: String): Int {
        return when (type) {
            "rating" -> 0
            "continue_learning" -> 1
            "team" -> 2
            "test" -> 4
            "offline" -> 10
            "sync" -> 99
            "month_focus" -> 6
            "results" -> 7
            "discover" -> 8
            "kpi" -> 12
            "badge" -> 13
            "last_activity" -> 14
            "learning_items" -> 15
            "favorites" -> 16
            "entities_with_passing_date" -> 17
            "banner" -> 18
            else -> -1
        }
    }

    /**
     * Uses direct index access, so a position outside 0 until items.size throws
     * IndexOutOfBoundsException.
     */
    fun getItem(position: Int): Widget {
        return items[position]
    }

    override fun getItemCount(): Int = items.size

    /**
     * Triggers a full rebind so every holder redraws after an orientation change, while the list
     * contents stay the same.
     */
    fun orientationChanged(){
        notifyDataSetChanged()
    }

    /**
     * A single callback shared by all clickable holders. type identifies the action, id and arg
     * carry optional details, and callback lets the receiver send a result back to the caller.
     */
    interface WidgetClickListener {
        fun onWidgetClick(type: String, id: Int?, arg: Any?, callback: ((Any?) -> Unit)? = null)
    }

    companion object {

        /**
         * The same string as the "favorites" widget type in getAdapterType.
         */
        const val CLICK_FAVORITES = "favorites"

    }
}
