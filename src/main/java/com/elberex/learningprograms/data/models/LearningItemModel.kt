/*
 * Holds the data for one learning item as a Kotlin data class, with nested data classes for its
 * status, progress, deadline, points, review, tags, category, offline state and comments. The
 * nested types carry no behaviour except Review, which derives whether its rating count reaches a
 * fixed minimum. trackOrder defaults to LearningItemTable.TrackOrder.None when the caller leaves
 * it out.
 */
package com.elberex.learningprograms.data.models

import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.learningprograms.data.db.tables.LearningItemTable

/**
 * isFavorite is the only var, so it can be changed in place. Because it is a primary constructor
 * property, it still takes part in equals, hashCode and copy, so changing it changes equality.
 */
data class LearningItemModel(
    val id: Int,
    val moduleId: Int,
    val name: String,
    val description: String,
    val image: ImageModel?,
    val order: Int,
    val updatedAt: Int,
    val status: Status,
    val progress: Progress,
    val inRating: Boolean,
    val mark: Float,
    val markCount: Int,
    val isRequired: Boolean,
    val contentType: String,
    var isFavorite: Boolean,
    val deadline: Deadline?,
    val points: Points?,
    val review: Review?,
    val tags: List<Tag>,
    val category: Category,
    val offline: Offline,
    val comments: Comment?,
    val certificatesCount: Int,
    val trackOrder: LearningItemTable.TrackOrder = LearningItemTable.TrackOrder.None
) {

    data class Status(
        val status: StatusMaterial,
        val isNew: Boolean,
        val isChecked: Boolean
    )

    data class Progress(
        val progress: Float,
        val startTime: Int,
        val endTime: Int,
        val updatedAt: Int = 0
    )

    data class Deadline(
        val status: StatusMaterial,
        val time: Int,
        val warning: Int
    )

    data class Points(
        val value: Int,
        val max: Int
    )

    data class Review(
        val rating: Float,
        val count: Int,
        val isFeedbackAvailable: Boolean,
        val isFeedbackCommentAvailable: Boolean,
        val isAnotherUserFeedbackAvailable: Boolean,
        val userHasFeedback: Boolean,

        ) {
        companion object {
            const val RateMinCount = 5
        }

        /**
         * isEnough is recomputed from count on every read: with RateMinCount 5, a count of 4 gives
         * false and a count of 5 gives true.
         */
        val isEnough: Boolean get() = count >= RateMinCount
    }

    data class Tag(
        val id: Int,
        val name: String,
    )

    data class Category(
        val id: Int,
        val name: String,
        val order: Int,
    )

    data class Offline(
        val isDownloaded: Boolean,
        val isAvailable: Boolean
    )

    data class Comment(
        val allowCommenting: Boolean,
        val countComments: Int,
        val countNewComments: Int,
        val isCommented: Boolean,
    )
}
