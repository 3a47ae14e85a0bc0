/*
 * Retry action that opens the next program in the track, replacing the current screen, or goes
 * back to the track.
 */
package com.elberex.learningprograms.screens.details

import com.elberex.learningprograms.LearningProgramsRouter
import kotlin.jvm.internal.Ref

internal class NodeCompleteRetryAction(
    private val nextNodeId: Ref.ObjectRef<Int?>,
    private val presenter: LearningProgramDetailsPresenter,
    private val parentId: Int
) : () -> Unit {
    override fun invoke() {
        // Reads the shared ref when invoked, so ids set after construction are seen.
        nextNodeId.element?.let { itemId ->
            presenter.router.navigate(
                LearningProgramsRouter.toProgramScreen(
                    programId = itemId,
                    trackId = parentId,
                    replace = true,
                )
            )
        } ?: presenter.router.backToTrack()
    }

}
