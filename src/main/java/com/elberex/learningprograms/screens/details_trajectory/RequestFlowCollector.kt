/*
 * Reads the item on each trigger and fans it out. Favorite state and updatedAt go to the view
 * model's state flows, a review prompt may be published, and the item itself goes downstream. The
 * value is true when the trigger comes from requestContent after its fetch, and false when it
 * comes from requestAnyData.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.learningprograms.data.LearningItemId
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.screens.details_trajectory.model.ReviewUiModel
import kotlinx.coroutines.flow.FlowCollector

internal class RequestFlowCollector(
    private val collector: FlowCollector<LearningItemModel>,
    private val viewModel: TrajectoryDetailsViewModel,
    private val moduleId: Int,
    private val id: Int
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        val data = viewModel.repository.getItem(moduleId, LearningItemId.get(
            "trajectory", id))
        // Publishing updatedAt drives getNodesUpdatesList. A change, say from 10 to 11, starts a
        // node fetch, while the same value again does not.
        if (data != null) {
            viewModel.favoritesFlow.emit(data.isFavorite)
            viewModel.requestUpdatedAtFlow.emit(data.updatedAt)
            val review = data.review
            // The prompt is published only for a true trigger with review data and a SUCCESS or
            // FAILURE status. Any other case leaves reviewFlow unchanged.
            if (value
                && review != null
                && (data.status.status == StatusMaterial.SUCCESS
                     || data.status.status == StatusMaterial.FAILURE)) {
                val isNewReviewVisible = true

                viewModel.reviewFlow.emit(
                    ReviewUiModel(
                        data.id,
                        data.contentType,
                        data.markCount,
                        true,
                        review.isFeedbackAvailable,
                        review.isFeedbackCommentAvailable,
                        review.isAnotherUserFeedbackAvailable,
                        isNewReviewVisible,
                    )
                )
            }
            collector.emit(data)
        } else {
            // A missing item is an error only for a true trigger, where the exception ends the
            // request() collection. A false trigger just emits nothing.
            if (value) throw IllegalStateException()
        }
    }
}
