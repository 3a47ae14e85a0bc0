/*
 * Dashboard group holder for the deadline widget. It builds a DeadlineContentAdapter that shares
 * its click listener. On each bind it hands the adapter the widget's component list, then hides
 * the arrow.
 */
package com.elberex.profile.screens.dashboard.adapter.deadline_content

import android.view.View
import com.elberex.core.data.ComponentData
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.profile.screens.dashboard.adapter.WidgetGroupHolder

internal class DeadlineContentWidgetHolder(
    view: View,
    clickListener: DashboardAdapter.WidgetClickListener,
    scrollListener: HorizontalScrollListener.ScrollEventListener,
) : WidgetGroupHolder<WidgetListComponentData, ComponentData>(view, clickListener, scrollListener) {

    override fun createAdapter(): DeadlineContentAdapter =
        DeadlineContentAdapter(clickListener)

    /**
     * A click on the group itself uses the same key as the item taps but passes no id and no data,
     * which lets the listener tell the two apart.
     */
    override fun onWidgetClick() {
        clickListener.onWidgetClick("entities_with_passing_date", null, null)
    }

    override fun setItems(items: WidgetListComponentData) {
        adapter.setData(items)
    }

    override fun onBind(actualData: WidgetData, title: String) {
        super.onBind(actualData, title)
        (actualData as? WidgetListComponentData)?.let { setItems(it) }
        hideArrow()
    }
}
