/*
 * Fills a WidgetGroupHolder row with the month's focus materials through MonthFocusAdapter.
 */
package com.elberex.profile.screens.dashboard.adapter.month_focus

import android.view.View
import com.elberex.core.data.ComponentData
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.profile.screens.dashboard.adapter.WidgetGroupHolder

/** The materials in focus this month; the title opens the month-focus details. */
class MonthFocusWidgetHolder(
    view: View,
    clickListener: DashboardAdapter.WidgetClickListener,
    scrollListener: HorizontalScrollListener.ScrollEventListener
) : WidgetGroupHolder<WidgetListComponentData, ComponentData>(view, clickListener, scrollListener) {

    /**
     * The item adapter gets the same click listener as the title, so item taps also reach the
     * dashboard.
     */
    override fun createAdapter(): CommonWidgetHorizontalAdapter<WidgetListComponentData, ComponentData> =
        MonthFocusAdapter(clickListener)

    override fun onWidgetClick() {
        // A title tap sends "month_focus" with no id and no data; item taps are handled by
        // MonthFocusAdapter.
        clickListener.onWidgetClick("month_focus", null, null)
    }

    /**
     * super binds the title before the items; for other data setItems is skipped, and unlike the
     * learning items row, hideArrow is never called.
     */
    override fun onBind(actualData: WidgetData, title: String) {
        super.onBind(actualData, title)
        (actualData as? WidgetListComponentData)?.let { setItems(it) }
    }
}
