/*
 * Gson model of one program answer, whose nested types follow the JSON tree. It runs from the
 * program to its sections to their materials. A test material holds its question sections and
 * questions, and a longread holds its pages. Progress comes in two places: statistic for the
 * program as a whole, and materialStatistics as one flat list beside the sections rather than
 * inside each material. Question options and video interactions are parsed straight into database
 * table types. Images and files use shared common types.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.common.TestSettings
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestQuestionOption
import com.elberex.learningprograms.data.db.tables.ProgramMaterialVideoInteraction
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
    // The category comes whole, with its name and order, where LearningItemDto carries only a
    // category id. Tags likewise come as id and name pairs.
    class CategoryDto(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String?,
        @SerializedName("order") val order: Int?,
    )

    class TagDto(@SerializedName("id") val id: Int, @SerializedName("name") val name: String?)

    // Sections carry their materials inline. Both order and the materials list may be missing, so
    // a section can arrive with no materials at all.
    class SectionDto(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String?,
        @SerializedName("order") val order: Int?,
        @SerializedName("materials") val materials: List<MaterialDto>?,
    )

    // One shape serves every material type. The fields all types share come first. After them come
    // groups that only one type fills: video, test and longread. Each of those fields is nullable
    // with a null default, so a material of another type simply lacks them.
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
        /** A video's file, its length in seconds, its interactions and the points they give. */
        @SerializedName("video") val video: ApiFile? = null,
        @SerializedName("duration") val duration: Float? = null,
        @SerializedName("interactions") val interactions: List<ProgramMaterialVideoInteraction>? = null,
        @SerializedName("points_for_mcq") val pointsForMcq: Int? = null,
        @SerializedName("points_for_dnd") val pointsForDnd: Int? = null,
        /** A test's attempts, pass mark (percent), settings, question sections and questions. */
        @SerializedName("attempts_count") val attemptsCount: Int? = null,
        @SerializedName("test_barrier") val testBarrier: Int? = null,
        @SerializedName("is_random_questions") val isRandomQuestions: Boolean? = null,
        @SerializedName("show_recommendation") val showRecommendation: Boolean? = null,
        @SerializedName("custom_settings") val customSettings: TestSettings? = null,
        @SerializedName("question_sections") val questionSections: List<QuestionSectionDto>? = null,
        @SerializedName("questions") val questions: List<QuestionDto>? = null,
        /** A longread's pages. */
        @SerializedName("pages") val pages: List<PageDto>? = null,
    )

    /** A section of a test's questions; a pool shows [questionCount] of them at random. */
    class QuestionSectionDto(
        @SerializedName("id") val id: Int,
        @SerializedName("position") val position: Int?,
        @SerializedName("is_pool") val isPool: Boolean?,
        @SerializedName("question_count") val questionCount: Int?,
    )

    // sectionId ties a question to the QuestionSectionDto with that id, and position orders it.
    // options and image belong to the choice types. The two file flags say whether an answer may
    // carry attached files and whether it must.
    class QuestionDto(
        @SerializedName("id") val id: Int,
        @SerializedName("section_id") val sectionId: Int?,
        @SerializedName("position") val position: Int?,
        @SerializedName("name") val name: String?,
        /** "mcq", "select_image" or "open". */
        @SerializedName("type") val type: String?,
        @SerializedName("options") val options: List<ProgramMaterialTestQuestionOption>?,
        @SerializedName("image") val image: Image?,
        @SerializedName("is_random_answers") val isRandomAnswers: Boolean?,
        @SerializedName("score") val score: Int?,
        @SerializedName("recommendation") val recommendation: String?,
        @SerializedName("file_upload_allowed") val fileUploadAllowed: Boolean?,
        @SerializedName("file_upload_required") val fileUploadRequired: Boolean?,
    )

    /** A longread page: its file ("html" or "markdown") and the images it shows. */
    class PageDto(
        @SerializedName("uuid") val uuid: String,
        @SerializedName("title") val title: String?,
        @SerializedName("type") val type: String?,
        @SerializedName("file") val file: ApiFile?,
        @SerializedName("images") val images: List<ApiFile>?,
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
