/*
 * Serves as the catch handler of the track flow. On any failure it stops the refresh spinner,
 * shows the cause in the empty frame, switches the frame to its error state and asks the screen
 * root to lay out again.
 */
package com.elberex.myteam.screens.materials_tab.track_details

import com.elberex.commonresources.views.EmptyFrameView
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.flow.FlowCollector

/** Shows a track that could not be loaded as an error. */
internal class TrackDetailsErrorHandler(
    private val screen: TrackDetailsScreen,
    private val emptyView: EmptyFrameView,
    private val refreshLayout: SwipyRefreshLayout
) : suspend (FlowCollector<TrackDetailsViewModel.Data?>, Throwable) -> Unit {

    override suspend fun invoke(collector: FlowCollector<TrackDetailsViewModel.Data?>, cause: Throwable) {
        refreshLayout.isRefreshing = false
        emptyView.showError(cause)
        emptyView.state = EmptyFrameView.State.Error
        screen.root.requestLayout()
    }
}
