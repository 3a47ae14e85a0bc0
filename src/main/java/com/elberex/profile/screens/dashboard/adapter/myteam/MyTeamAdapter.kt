/*
 * Feeds the users of a MyTeamData into a horizontal list, with one MyTeamItemHolder per user. Each
 * holder is inflated from item_myteam_user and gets the shared click listener, so taps reach the
 * dashboard.
 */
package com.elberex.profile.screens.dashboard.adapter.myteam

import android.view.LayoutInflater
import android.view.ViewGroup
import com.elberex.core.R
import com.elberex.core.view.results_widget.MyTeamData
import com.elberex.core.view.results_widget.User
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

/**
 * Адаптер для my team виджета
 */
class MyTeamAdapter(
    val clickListener: DashboardAdapter.WidgetClickListener,
) : CommonWidgetHorizontalAdapter<MyTeamData, User>() {

    /**
     * Returns zero when no data or no user list is set.
     */
    override fun getItemCount(): Int = items?.users?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonWidgetHolder<User> {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_myteam_user, parent, false)
        return MyTeamItemHolder(view, clickListener)
    }

    override fun onBindViewHolder(holder: CommonWidgetHolder<User>, position: Int) {
        // If there is no data or no user at this position, the holder is left unbound.
        holder.onBind(items?.users?.get(position) ?: return)
    }
}
