package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.ImageDto
import com.google.gson.annotations.SerializedName

/** A learning item (a program or a track) of a module as the server sends it. */
class LearningItemDto(
    @SerializedName("learning_item_id") val learningItemId: String,
    @SerializedName("entity_id") val entityId: Int,
    @SerializedName("entity_type") val entityType: String,
    @SerializedName("module_id") val moduleId: Int,
    @SerializedName("module_name") val moduleName: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("image") val image: ImageDto?,
    @SerializedName("order") val order: Int?,
    @SerializedName("updated_at") val updatedAt: Int?,
    @SerializedName("category_id") val categoryId: Int?,
    @SerializedName("tags") val tags: List<Int>?,
    @SerializedName("is_required") val isRequired: Boolean?,
    @SerializedName("is_direct_available") val isDirectAvailable: Boolean?,
    @SerializedName("in_rating") val inRating: Boolean?,
    @SerializedName("max_points") val maxPoints: Int?,
    @SerializedName("track_order") val trackOrder: String?,
    @SerializedName("deadline_for_passing_at") val deadlineForPassingAt: Int?,
    @SerializedName("deadline_for_passing_notice_for_time") val deadlineForPassingNoticeForTime: Int?,
    @SerializedName("is_feedback_available") val isFeedbackAvailable: Boolean?,
    @SerializedName("is_feedback_comment_available") val isFeedbackCommentAvailable: Boolean?,
    @SerializedName("is_another_user_feedback_available") val isAnotherUserFeedbackAvailable: Boolean?,
    @SerializedName("feedback_count") val feedbackCount: Int?,
    @SerializedName("feedback_average_mark") val feedbackAverageMark: Float?,
    @SerializedName("allow_commenting") val allowCommenting: Boolean?,
    @SerializedName("count_comments") val countComments: Int?,
    @SerializedName("count_new_comments") val countNewComments: Int?,
    @SerializedName("is_commented") val isCommented: Boolean?,
    @SerializedName("allow_skip_material") val allowSkipMaterial: Boolean?,
)
