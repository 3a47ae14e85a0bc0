/*
 * Binds an array of Discover entries to list rows, each built from item_dashboard_discover and
 * shown by a DashboardDiscoverHolder that gets the same presenter. Callers replace the whole array
 * through items, which redraws every row.
 */
package com.elberex.core.screens.profile.progress.discover.adapter

import android.view.ViewGroup
import com.elberex.core.R
import com.elberex.core.screens.profile.BaseProfileMainPresenter
import com.elberex.core.view.results_widget.Discover
import com.elberex.screens.android.screen.list.ListAdapter

class DashboardDiscoverAdapter(
    presenter: BaseProfileMainPresenter<*, *, *, *, *>
) : ListAdapter<BaseProfileMainPresenter<*, *, *, *, *>, Discover, DashboardDiscoverHolder>(presenter) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: BaseProfileMainPresenter<*, *, *, *, *>
    ): DashboardDiscoverHolder {
        val view = inflateView(parent, R.layout.item_dashboard_discover)
        return DashboardDiscoverHolder(view, presenter)
    }

    override fun getItem(position: Int): Discover {
        return items[position]
    }

    /**
     * Before items is first assigned the array is empty, so the list shows no rows.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Each assignment replaces the whole array and calls notifyDataSetChanged, so every visible
     * row is rebound, with no per-item change detection.
     */
    var items: Array<Discover> = arrayOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
}
