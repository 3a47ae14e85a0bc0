/*
 * Each call does one repository read and emits its result into the view model's flow.
 */
package com.elberex.learningprograms.screens.details_trajectory

import kotlinx.coroutines.CoroutineScope

/** Reads the comment counts of track [id] and hands them to the view model's comments flow. */
internal class RequestCommentsCount(
    private val id: Int,
    private val viewModel: TrajectoryDetailsViewModel,
    private val moduleId: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Errors are caught and printed, and then nothing is emitted.
        runCatching { viewModel.commentsCountRepository.get(moduleId, "trajectory", id) }
            .onSuccess { viewModel.commentsFlow.emit(it) }
            .onFailure { it.printStackTrace() }
    }
}
