package com.elberex.learningprograms.screens.reviews.review_list

import com.elberex.screens.ScreenArguments

/** The reviews of [itemId] of [contentType] in module [moduleId] and what the user may do with them. */
class ReviewListArguments(
    val itemId: Int,
    val moduleId: Int,
    val contentType: String,
    val reviewCount: Int,
    val isFinishedEntity: Boolean,
    val isFeedbackAvailable: Boolean,
    val isFeedbackCommentAvailable: Boolean,
    val isAnotherUserFeedbackAvailable: Boolean,
) : ScreenArguments
