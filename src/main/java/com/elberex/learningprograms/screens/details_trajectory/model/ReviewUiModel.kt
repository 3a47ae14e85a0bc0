/*
 * Read-only value holder for one review item: an id, a content type, a review count and five
 * independent boolean flags.
 */
package com.elberex.learningprograms.screens.details_trajectory.model

data class ReviewUiModel(
        val id: Int,
        val contentType: String,
        val reviewCount: Int,
        val isFinished: Boolean,
        val isFeedbackAvailable: Boolean,
        val isFeedbackCommentAvailable: Boolean,
        val isAnotherFeedbackAvailable: Boolean,
        val isNewReview: Boolean
)
