/*
 * Sets the empty frame to its Loading state without changing its visibility, so a hidden frame
 * stays hidden.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.commonresources.views.EmptyFrameView

class NodesLoadingAction(
    private val nodeEmptyView: EmptyFrameView
) {
    suspend operator fun invoke(){
        nodeEmptyView.state = EmptyFrameView.State.Loading
    }
}
