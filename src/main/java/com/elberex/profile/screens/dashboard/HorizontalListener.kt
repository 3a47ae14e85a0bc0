/*
 * Couples sideways scrolling in widget rows to the dashboard's refresh control and the shared
 * banner timer.
 */
package com.elberex.profile.screens.dashboard

import com.elberex.core.view.HorizontalScrollListener
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

/**
 * While a widget's row scrolls sideways the pull-to-refresh is off (a diagonal drag would start a
 * refresh) and the banner countdown waits.
 */
internal class HorizontalListener(
    private val refreshLayout: SwipyRefreshLayout,
    private val screen: DashboardScreen
) : HorizontalScrollListener.ScrollEventListener {
    override fun onStartScrolling() {
        refreshLayout.isEnabled = false
        // Pausing keeps a slide from advancing while the row is dragged.
        screen.timer.pauseTimer()
    }

    override fun onFinishScroll() {
        // Sets refresh back on unconditionally, even if a banner is still being held.
        refreshLayout.isEnabled = true
        screen.timer.resumeTimer()
    }
}
