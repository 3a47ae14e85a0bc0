/*
 * Puts the dashboard's team widget on screen as a horizontal row of users. MyTeamAdapter fills the
 * row and passes item clicks to the shared click listener. A click on the widget itself reports
 * the "team" key.
 */
package com.elberex.profile.screens.dashboard.adapter.myteam

import android.view.View
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.MyTeamData
import com.elberex.core.view.results_widget.User
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.profile.screens.dashboard.adapter.WidgetGroupHolder

/** The manager's employees; the title opens the team module. */
class MyTeamWidgetHolder(
    view: View,
    clickListener: DashboardAdapter.WidgetClickListener,
    scrollListener: HorizontalScrollListener.ScrollEventListener
) : WidgetGroupHolder<MyTeamData, User>(view, clickListener, scrollListener) {

    override fun createAdapter(): CommonWidgetHorizontalAdapter<MyTeamData, User> = MyTeamAdapter(clickListener)

    override fun onWidgetClick() {
        // The whole-widget click carries only the key; the other two arguments stay null.
        clickListener.onWidgetClick("team", null, null)
    }

    override fun onBind(actualData: WidgetData, title: String) {
        // The base holder binds the title first. The row is filled only for MyTeamData; any other
        // WidgetData makes the cast give null, so setItems is skipped.
        super.onBind(actualData, title)
        (actualData as? MyTeamData)?.let { setItems(it) }
    }
}
