/*
 * Each emission hides the rating bar and two dialogs, then shows at most one again, chosen by the
 * first matching when branch.
 */
package com.elberex.learningprograms.screens.details

import kotlinx.coroutines.flow.FlowCollector

internal class ViewCreatedCollector<T>(
    private val presenter: LearningProgramDetailsPresenter,
) : FlowCollector<Unit> {
    override suspend fun emit(unit: Unit): Unit = with(presenter) {
        view.hideRatingBar()
        view.hideLikeUsDialog()
        view.hideNodeCompletedDialog()
        when {
            isCanShowNodePassedDialog -> requestNextNodeDialog()
            isCanShowRatingBar -> updateRatingBar()
            // The rate-app dialog also requires isFromMaterial.
            isFromMaterial && isCanShowRateAppDialog -> showRateAppDialog()
        }
    }
}
