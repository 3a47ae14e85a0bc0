/*
 * Given a Throwable, prints its stack trace, sets the empty frame to its List state and makes the
 * frame visible.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.View
import com.elberex.commonresources.views.EmptyFrameView

class NodesErrorAction(
    private val nodeEmptyView: EmptyFrameView
) {
    suspend operator fun invoke(e: Throwable) {
        e.printStackTrace()
        nodeEmptyView.state = EmptyFrameView.State.List
        nodeEmptyView.visibility = View.VISIBLE
    }
}
