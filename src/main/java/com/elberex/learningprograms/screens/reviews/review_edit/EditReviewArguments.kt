package com.elberex.learningprograms.screens.reviews.review_edit

import com.elberex.screens.ScreenArguments

/** Rating and reviewing [entityId] of [contentType] in module [moduleId], starting from [rating]; [isNewReview] when the user has not reviewed it yet. */
class EditReviewArguments(
    val rating: Float,
    val entityId: Int,
    val contentType: String,
    val moduleId: Int,
    val reviewCount: Int,
    val isFinishedEntity: Boolean,
    val isFeedbackAvailable: Boolean,
    val isFeedbackCommentAvailable: Boolean,
    val isAnotherUserFeedbackAvailable: Boolean,
    val isNewReview: Boolean,
) : ScreenArguments
