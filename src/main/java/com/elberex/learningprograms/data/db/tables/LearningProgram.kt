/*
 * Stores a learning program as a learning_programs row keyed by its server id. Nested values (the
 * wide image, category, tags and offline packages) are written as Java-serialized blobs, so their
 * classes must stay Serializable, and changing those classes can break reading of rows already
 * stored. The statistic, sections and downloadable fields are not columns: they are filled after a
 * read and, being @Transient, are also left out when the program itself is Java-serialized.
 * downloadable is derived, so recalculateDownloadable must run once offline is set or read.
 */
package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.elberex.commonresources.data.api.Image
import com.elberex.core.services.QualityDownloadable
import com.elberex.learningprograms.data.LearningProgramDownloadable
import java.io.Serializable

/** A stored learning program of a module with its sections; [statistic], [sections] and [downloadable] are filled by the compound provider. */
@DatabaseTable(tableName = "learning_programs")
class LearningProgram : Serializable {
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0
    @DatabaseField(columnName = "module_id")
    var moduleId: Int = 0
    @DatabaseField(columnName = "module_name")
    var moduleName: String? = null
    @DatabaseField(columnName = "name")
    var name: String = ""
    @DatabaseField(columnName = "description")
    var description: String = ""
    @DatabaseField(columnName = "image_wide", dataType = DataType.SERIALIZABLE)
    var imageWide: Image? = null
    @DatabaseField(columnName = "order")
    var order: Int = 0
    @DatabaseField(columnName = "updated_at")
    var updatedAt: Long = 0L
    @DatabaseField(columnName = "is_required")
    var isRequired: Boolean = false
    /**
     * Defaults to an empty category (id 0, empty name) rather than null.
     */
    @DatabaseField(columnName = "category", dataType = DataType.SERIALIZABLE)
    var category: LearningProgramCategory = LearningProgramCategory()
    @DatabaseField(columnName = "tags", dataType = DataType.SERIALIZABLE)
    var tags: ArrayList<LearningProgramTag> = ArrayList()
    @DatabaseField(columnName = "is_feedback_available")
    var isFeedbackAvaialable: Boolean = false
    @DatabaseField(columnName = "is_feedback_comment_available")
    var isFeedbackCommentAvaialable: Boolean = false
    @DatabaseField(columnName = "is_another_user_feedback_available")
    var isAnotherUserFeedbackAvaialable: Boolean = false
    /**
     * Both deadline values default to 0L when nothing is set.
     */
    @DatabaseField(columnName = "deadline_for_passing_at")
    var deadlineForPassingAt: Long = 0L
    @DatabaseField(columnName = "deadline_notice_time")
    var deadlineForPassingNoticeForTime: Long = 0L
    @DatabaseField(columnName = "feedback_count")
    var feedbackCount: Int = 0
    @DatabaseField(columnName = "feedback_average_mark")
    var feedbackAverageMark: Double = 0.0
    @DatabaseField(columnName = "is_favorite")
    var isFavorite: Boolean = false
    @DatabaseField(columnName = "allow_commenting")
    var allowCommenting: Boolean = false
    @DatabaseField(columnName = "count_comments")
    var countComments: Int = 0
    @DatabaseField(columnName = "count_new_comments")
    var countNewComments: Int = 0
    @DatabaseField(columnName = "is_commented")
    var isCommented: Boolean = false
    @DatabaseField(columnName = "allow_skip_material")
    var allowSkipMaterial: Boolean = false
    @DatabaseField(columnName = "max_points")
    var maxPoints: Int = 0
    /**
     * This flag is separate from offline: recalculateDownloadable looks only at the offline list,
     * so the flag does not decide whether downloadable is set.
     */
    @DatabaseField(columnName = "is_offline_available")
    var isOfflineAvailable: Boolean = false
    /** The packages of the program's offline content, one per quality (none: nothing to download). */
    @DatabaseField(columnName = "offline", dataType = DataType.SERIALIZABLE)
    var offline: ArrayList<LearningProgramOffline> = ArrayList()

    /** The user's statistic, when read with the program. */
    @Transient var statistic: LearningProgramStatistic? = null

    /** The sections with their materials, when read with the program. */
    @Transient var sections: List<LearningProgramSection>? = null

    /** The program's offline content, when it has any to download. */
    @Transient var downloadable: QualityDownloadable? = null

    /** Sets [downloadable] from the program's offline packages (none: null). */
    fun recalculateDownloadable() {
        // An empty list gives null. Otherwise one LearningProgramDownloadable is built from the
        // program id and all packages; for example, an "sd" and an "hd" package go in together.
        // Assigning offline does not update downloadable by itself, so this must be called again
        // after each change.
        downloadable = offline.takeIf { it.isNotEmpty() }?.let { LearningProgramDownloadable(id, it) }
    }
}
