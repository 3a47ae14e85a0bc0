/*
 * Fills a WidgetGroupHolder row with discover materials through DiscoverAdapter.
 */
package com.elberex.profile.screens.dashboard.adapter.discover

import android.view.View
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.Discover
import com.elberex.core.view.results_widget.DiscoverData
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.profile.screens.dashboard.adapter.WidgetGroupHolder

/** The latest discover materials; the title opens the discover feed. */
class DiscoverWidgetHolder(
    view: View,
    clickListener: DashboardAdapter.WidgetClickListener,
    scrollListener: HorizontalScrollListener.ScrollEventListener
) : WidgetGroupHolder<DiscoverData, Discover>(view, clickListener, scrollListener) {

    /**
     * The item adapter gets the same click listener, so item taps also reach the dashboard.
     */
    override fun createAdapter(): CommonWidgetHorizontalAdapter<DiscoverData, Discover> = DiscoverAdapter(clickListener)

    override fun onWidgetClick() {
        // A title tap sends only the "discover" key, with no id and no data.
        clickListener.onWidgetClick("discover", null, null)
    }

    /**
     * super binds the title first; setItems runs only when the data is DiscoverData and is skipped
     * otherwise.
     */
    override fun onBind(actualData: WidgetData, title: String) {
        super.onBind(actualData, title)
        (actualData as? DiscoverData)?.let { setItems(it) }
    }
}
