/*
 * Wraps the dashboard's DashboardAdapter: the item list, count and view types all come from it,
 * and it creates and binds every widget except three view types. Those three (learning items,
 * discover, favorites) get WidgetGroupHolder subclasses built on item_widget_group, which this
 * adapter titles and fills itself. Setting items writes the list into the dashboard adapter and
 * refreshes this one, so the two never hold different lists. onBindViewHolder decides who binds a
 * row by the holder's class, not by the view type.
 */
package com.elberex.core.screens.profile.progress

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.screens.profile.BaseProfileMainPresenter
import com.elberex.core.screens.profile.progress.discover.adapter.DashboardDiscoverAdapter
import com.elberex.core.screens.profile.progress.favorites.FavoriteHolder
import com.elberex.core.screens.profile.progress.learning_program.LearningProgramHolder
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.DiscoverData
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.screens.android.screen.list.ListAdapter

/**
 * The widget rows of a tabbed profile dashboard: the learning items, discover and favorites
 * widgets in the progress holders, which report their taps to [presenter]; every other widget as
 * the dashboard's [widgets] adapter shows it.
 */
class ProgressAdapter(
    private val presenter: BaseProfileMainPresenter<*, *, *, *, *>,
    private val widgets: DashboardAdapter,
    private val scrollListener: HorizontalScrollListener.ScrollEventListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is kept only in the dashboard adapter; the getter reads it back from there, so this
     * property and the delegated count always agree.
     */
    var items: List<Widget>
        get() = widgets.items
        set(value) {
            widgets.items = value
            // Refreshes this adapter. Its count and view types are read through the dashboard
            // adapter, which now holds the new list.
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = widgets.itemCount

    /**
     * The constants in the companion are compared against these delegated types, so they must
     * match the numbering the dashboard adapter uses.
     */
    override fun getItemViewType(position: Int): Int = widgets.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Lazy, so item_widget_group is inflated only when one of the three group branches reads
        // it. For every other type the dashboard adapter inflates its own layout.
        val view by lazy { LayoutInflater.from(parent.context).inflate(R.layout.item_widget_group, parent, false) }
        return when (viewType) {
            LEARNING_ITEMS -> LearningProgramHolder(view, presenter, scrollListener)
            DISCOVER -> DiscoverHolder(view)
            FAVORITES -> FavoritesHolder(view)
            else -> widgets.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * The suppression covers the casts to WidgetData type arguments, which cannot be checked at
     * run time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Taken from the same list that getItemCount counts, so any position the RecyclerView asks
        // for is in range.
        val widget = widgets.items[position]
        // Only the three holders made above are WidgetGroupHolder instances. They get the widget's
        // name as title and its data as items; any other holder came from
        // widgets.onCreateViewHolder.
        if (holder is WidgetGroupHolder<*, *>) {
            holder.itemView.findViewById<TextView>(R.id.title).text = widget.name
            (holder as WidgetGroupHolder<*, WidgetData>).setItems(widget.data)
        } else {
            // Relies on every holder the dashboard adapter creates being a CommonWidgetHolder; the
            // cast throws otherwise.
            widgets.onBindViewHolder(holder as CommonWidgetHolder<WidgetData>, position)
        }
    }

    private inner class DiscoverHolder(view: View) :
        WidgetGroupHolder<DashboardDiscoverAdapter, DiscoverData>(view, presenter, scrollListener) {

        override fun createAdapter() = DashboardDiscoverAdapter(this@ProgressAdapter.presenter)

        /**
         * The title tap reports the widget as "discover" with no further arguments.
         */
        override fun onWidgetClick() = this@ProgressAdapter.presenter.onWidgetClick("discover", null, null)

        override fun setItems(items: DiscoverData) {
            // A null discover list becomes an empty array, so the row is cleared instead of
            // keeping old items.
            adapter.items = items.discovers.orEmpty().toTypedArray()
        }
    }

    private inner class FavoritesHolder(view: View) :
        WidgetGroupHolder<FavoritesAdapter, WidgetListComponentData>(view, presenter, scrollListener) {

        override fun createAdapter() = FavoritesAdapter()

        override fun onWidgetClick() = this@ProgressAdapter.presenter.onWidgetClick("favorites", null, null)

        override fun setItems(items: WidgetListComponentData) {
            adapter.items = items.items
        }
    }

    /** The favorites of the favorites widget; once one is removed the dashboard loads again. */
    private inner class FavoritesAdapter :
        ListAdapter<BaseProfileMainPresenter<*, *, *, *, *>, ComponentData, FavoriteHolder>(presenter) {

        /**
         * Each assignment redraws every favorite, with no per-row diff.
         */
        var items: List<ComponentData> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * The presenter here is the one ListAdapter passes in. The lambda calls its refresh().
         */
        override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: BaseProfileMainPresenter<*, *, *, *, *>) =
            FavoriteHolder(inflateView(parent, R.layout.item_dashboard_favorite), presenter) { presenter.refresh() }

        override fun getItem(position: Int): ComponentData = items[position]

        override fun getItemCount(): Int = items.size
    }

    private companion object {
        /** The view types [DashboardAdapter] gives these widgets. */
        const val DISCOVER = 8
        /**
         * View types not listed here fall to the dashboard adapter in both onCreateViewHolder and
         * onBindViewHolder.
         */
        const val LEARNING_ITEMS = 15
        const val FAVORITES = 16
    }
}
