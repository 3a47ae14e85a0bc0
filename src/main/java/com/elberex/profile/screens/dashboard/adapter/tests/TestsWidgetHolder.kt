/*
 * Puts the dashboard's tests widget on screen as a horizontal row of tests. TestsAdapter fills the
 * row and passes item clicks to the shared click listener. A click on the widget itself reports
 * the "test" key.
 */
package com.elberex.profile.screens.dashboard.adapter.tests

import android.view.View
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.Test
import com.elberex.core.view.results_widget.TestData
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.profile.screens.dashboard.adapter.WidgetGroupHolder

/** The tests still to pass; the title opens the tests module. */
class TestsWidgetHolder(
    view: View,
    clickListener: DashboardAdapter.WidgetClickListener,
    scrollListener: HorizontalScrollListener.ScrollEventListener
) : WidgetGroupHolder<TestData, Test>(view, clickListener, scrollListener) {

    override fun createAdapter(): CommonWidgetHorizontalAdapter<TestData, Test> = TestsAdapter(clickListener)

    override fun onWidgetClick() {
        // The whole-widget click carries only the key; the other two arguments stay null.
        clickListener.onWidgetClick("test", null, null)
    }

    override fun onBind(actualData: WidgetData, title: String) {
        // The base holder binds the title first. The row is filled only for TestData; any other
        // WidgetData makes the cast give null, so setItems is skipped.
        super.onBind(actualData, title)
        (actualData as? TestData)?.let { setItems(it) }
    }
}
