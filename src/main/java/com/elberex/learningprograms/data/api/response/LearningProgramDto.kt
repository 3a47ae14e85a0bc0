package com.elberex.learningprograms.data.api.response

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName

/**
 * A learning program whole, as the program's page loads it: its fields, its sections with their
 * materials, the user's statistics of it and of its materials, and the packages of its offline
 * content ([offline], one per quality).
 */
class LearningProgramDto(
    @SerializedName("id") val id: Int,
    @SerializedName("module_id") val moduleId: Int,
    @SerializedName("module_name") val moduleName: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("image") val image: Image?,
    @SerializedName("order") val order: Int?,
    @SerializedName("updated_at") val updatedAt: Long?,
    @SerializedName("is_required") val isRequired: Boolean?,
    @SerializedName("category") val category: CategoryDto?,
    @SerializedName("tags") val tags: List<TagDto>?,
    @SerializedName("is_feedback_available") val isFeedbackAvailable: Boolean?,
    @SerializedName("is_feedback_comment_available") val isFeedbackCommentAvailable: Boolean?,
    @SerializedName("is_another_user_feedback_available") val isAnotherUserFeedbackAvailable: Boolean?,
    @SerializedName("deadline_for_passing_at") val deadlineForPassingAt: Long?,
    @SerializedName("deadline_for_passing_notice_for_time") val deadlineForPassingNoticeForTime: Long?,
    @SerializedName("feedback_count") val feedbackCount: Int?,
    @SerializedName("feedback_average_mark") val feedbackAverageMark: Double?,
    @SerializedName("allow_commenting") val allowCommenting: Boolean?,
    @SerializedName("count_comments") val countComments: Int?,
    @SerializedName("count_new_comments") val countNewComments: Int?,
    @SerializedName("is_commented") val isCommented: Boolean?,
    @SerializedName("allow_skip_material") val allowSkipMaterial: Boolean?,
    @SerializedName("max_points") val maxPoints: Int?,
    @SerializedName("sections") val sections: List<SectionDto>?,
    @SerializedName("statistic") val statistic: StatisticDto?,
    @SerializedName("material_statistics") val materialStatistics: List<MaterialStatisticDto>?,
    @SerializedName("offline") val offline: List<OfflineDto>?,
) {
    class CategoryDto(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String?,
        @SerializedName("order") val order: Int?,
    )

    class TagDto(@SerializedName("id") val id: Int, @SerializedName("name") val name: String?)

    class SectionDto(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String?,
        @SerializedName("order") val order: Int?,
        @SerializedName("materials") val materials: List<MaterialDto>?,
    )

    class MaterialDto(
        @SerializedName("id") val id: Int,
        /** "video", "test", "longread", "pdf", "scorm", "html"... */
        @SerializedName("type") val type: String?,
        @SerializedName("name") val name: String?,
        @SerializedName("url") val url: String?,
        @SerializedName("order") val order: Int?,
        @SerializedName("is_required") val isRequired: Boolean?,
        @SerializedName("max_points") val maxPoints: Int?,
        @SerializedName("rating_type") val ratingType: String?,
        @SerializedName("is_rating") val isRating: Boolean?,
    )

    /** "appointed", "in_progress", "checking", "completed" or "fail". */
    class StatisticDto(
        @SerializedName("status") val status: String?,
        @SerializedName("percent") val percent: Float?,
        @SerializedName("points") val points: Int?,
        @SerializedName("start_time") val startTime: Long?,
        @SerializedName("end_time") val endTime: Long?,
        @SerializedName("updated_at") val updatedAt: Long?,
        @SerializedName("is_new") val isNew: Boolean?,
        @SerializedName("is_checked") val isChecked: Boolean?,
        @SerializedName("user_has_feedback") val userHasFeedback: Boolean?,
    )

    /** The program's offline package in [quality] ("sd", "hd"): a file at [url] of [size] bytes. */
    class OfflineDto(
        @SerializedName("quality") val quality: String,
        @SerializedName("url") val url: String,
        @SerializedName("size") val size: Long,
    )
}
