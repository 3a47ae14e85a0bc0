/*
 * Applies each emitted widget list to the dashboard. It stops the refresh indicator, hands the
 * list to the adapter and mirrors it into the screen's widgets list. The empty view is shown only
 * when the list is empty.
 */
package com.elberex.profile.screens.dashboard

import androidx.core.view.isVisible
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.view.results_widget.Widget
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.flow.FlowCollector

internal class WidgetsCollector(
    private val emptyView: EmptyFrameView,
    private val refreshLayout: SwipyRefreshLayout,
    private val adapter: DashboardAdapter,
    private val screen: DashboardScreen
) : FlowCollector<List<Widget>> {
    override suspend fun emit(value: List<Widget>) {
        emptyView.state = EmptyFrameView.State.List
        refreshLayout.isRefreshing = false
        adapter.items = value
        with(screen) {
            // Clearing first keeps the screen's list equal to the latest emission rather than an
            // accumulation of all emissions.
            widgets.clear()
            widgets.addAll(value)
        }
        emptyView.isVisible = value.isNotEmpty().not()
    }

}
