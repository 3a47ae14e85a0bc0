/*
 * Applies each loaded track to the screen. It stops the refresh spinner, sets the toolbar title,
 * rebuilds the header card through a new binder, replaces the node list, switches the empty frame
 * to content and scrolls to the top.
 */
package com.elberex.myteam.screens.materials_tab.track_details

import androidx.recyclerview.widget.RecyclerView
import com.elberex.common.view.OneViewAdapter
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.R
import com.elberex.myteam.widgets.TrackDetailsDeadlineStringProvider
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.flow.FlowCollector

/** Shows a loaded track: the title, the header card and the nodes. */
internal class TrackDetailsCollector(
    private val toolbarView: ElberexToolbar,
    private val screen: TrackDetailsScreen,
    private val headerAdapter: OneViewAdapter,
    private val itemsAdapter: TeamTrackNodesAdapter,
    private val emptyView: EmptyFrameView,
    private val list: RecyclerView,
    private val refreshLayout: SwipyRefreshLayout,
    private val deadlineStringProvider: TrackDetailsDeadlineStringProvider
) : FlowCollector<TrackDetailsViewModel.Data> {

    override suspend fun emit(value: TrackDetailsViewModel.Data) {
        refreshLayout.isRefreshing = false
        toolbarView.title = value.title
        // A new binder is built on every emission, so the header always reflects the latest track
        // and its deadline.
        headerAdapter.setView(R.layout.item_myteam_track_header, TrackDetailsItemBinder(value.header, screen, deadlineStringProvider))
        itemsAdapter.setItems(value.nodes)
        emptyView.state = EmptyFrameView.State.Content
        // Scrolls back to the top so that a reloaded list does not stay at the old scroll
        // position.
        list.scrollToPosition(0)
    }
}
