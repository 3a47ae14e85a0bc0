package com.elberex.learningprograms.data.models

import com.elberex.commonresources.data.api.Image

/**
 * A user's review of entity [entityId]: its [mark], [comment] ("active" [status] shows it),
 * dates (seconds); [isHided] once a complaint hid it; [isCurrentUser] for the user's own.
 */
class ReviewModel(
    val entityId: Int,
    val userId: Int,
    val userName: String?,
    val image: Image?,
    val mark: Int,
    val comment: String?,
    val status: String?,
    val createdAt: Long,
    val updatedAt: Long,
    val isHided: Boolean,
    val isCurrentUser: Boolean,
) : CommonReviewModel
