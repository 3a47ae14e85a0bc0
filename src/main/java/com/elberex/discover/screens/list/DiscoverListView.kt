/*
 * Shows one category's materials as a list whose rows are filled from DiscoverBean, and forwards
 * taps to the presenter. showItems swaps the whole list into the adapter; each Holder binds a
 * bean's name and its like and view counts. Swipe is enabled, and the screen title comes from the
 * arguments.
 */
package com.elberex.discover.screens.list

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.discover.R
import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.screens.android.screen.list.AndroidListView
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

/** A category's materials: title, likes and views each. */
class DiscoverListView : AndroidListView<DiscoverListPresenter, DiscoverListView.Adapter>() {

    override fun createAdapter() = Adapter(presenter)

    override fun isSwipeEnabled(): Boolean = true

    /**
     * Null while the presenter has no arguments.
     */
    override fun getTitle(): String? = presenter.arguments?.title

    fun showItems(items: List<DiscoverBean>) {
        adapter.items = items
        // Every row is redrawn, since the list is replaced as a whole rather than compared.
        adapter.notifyDataSetChanged()
    }

    class Adapter(presenter: DiscoverListPresenter) : ListAdapter<DiscoverListPresenter, DiscoverBean, Holder>(presenter) {
        var items: List<DiscoverBean> = emptyList()

        override fun getItem(position: Int) = items[position]

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: DiscoverListPresenter) =
            Holder(inflateView(parent, R.layout.item_discover), presenter)
    }

    class Holder(view: View, presenter: DiscoverListPresenter) : ScreenViewHolder<DiscoverBean, DiscoverListPresenter>(view, presenter) {
        private val title: TextView = view.findViewById(R.id.title)
        private val counts: TextView = view.findViewById(R.id.description)

        init {
            // A tap before the row is bound finds no data and is ignored.
            view.setOnClickListener { actualData?.let(presenter::onItemClick) }
        }

        override fun refreshState(actualData: DiscoverBean) {
            title.text = actualData.name
            val resources = itemView.resources
            // Each count both picks the plural form and fills in the number, so the wording
            // follows the count.
            counts.text = resources.getString(
                R.string.discover_counts_text,
                resources.getQuantityString(R.plurals.discover_likes_count, actualData.likes, actualData.likes),
                resources.getQuantityString(R.plurals.discover_views_count, actualData.views, actualData.views)
            )
        }
    }
}
