/*
 * Stores one material as a learning_program_materials row keyed by its server id and linked to its
 * program and section by programId and sectionId. The fields fall into groups used by different
 * kinds of material. Videos use the video file, duration, interactions and their points. Tests use
 * the attempt count, pass mark, question order and custom settings. Nested values are
 * Java-serialized into single columns; questions and statistic are not columns and stay null until
 * filled after a read.
 */
package com.elberex.learningprograms.data.db.tables

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.data.common.CustomTestSettings
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * A stored material of program [programId] (a video, a test, a longread, a document, SCORM...);
 * [statistic] is filled by the compound provider.
 */
@DatabaseTable(tableName = "learning_program_materials")
class LearningProgramMaterial : Serializable {
    @DatabaseField(id = true, columnName = "id") var id: Int = 0
    @DatabaseField(columnName = "program_id") var programId: Int = 0
    /**
     * The material's order within its section is not a column here; it comes from the section's
     * materialLight entry with this id.
     */
    @DatabaseField(columnName = "section_id") var sectionId: Int = 0
    @DatabaseField(columnName = "type") var type: String = ""
    @DatabaseField(columnName = "name") var name: String = ""
    @DatabaseField(columnName = "url") var url: String? = null
    @DatabaseField(columnName = "max_points") var maxPoints: Int = 0
    /** "fix" (all or nothing) or "calc" (points by answers). */
    @DatabaseField(columnName = "rating_type") var ratingType: String? = null
    @DatabaseField(columnName = "is_rating") var isRating: Boolean = false
    @DatabaseField(columnName = "interactions", dataType = DataType.SERIALIZABLE)
    var interactions: ArrayList<ProgramMaterialVideoInteraction>? = null
    /** A video's file and its length in seconds. */
    @DatabaseField(columnName = "video", dataType = DataType.SERIALIZABLE) var video: ApiFile? = null
    @DatabaseField(columnName = "duration") var duration: Float = 0f
    /** The points an MCQ (or picture choice) and a drag-and-drop interaction of a video give. */
    @DatabaseField(columnName = "points_for_mcq") var pointsForMcq: Int = 0
    @DatabaseField(columnName = "points_for_dnd") var pointsForDnd: Int = 0
    /** A test's attempts, its pass mark in percent, whether its questions come in random order. */
    @DatabaseField(columnName = "attempts_count") var attemptsCount: Int = 1
    @DatabaseField(columnName = "test_barrier") var testBarrier: Int = 0
    @DatabaseField(columnName = "is_random_questions") var isRandomQuestions: Boolean = false
    @DatabaseField(columnName = "has_image_question") var hasImageQuestion: Boolean = false
    @DatabaseField(columnName = "show_recommendation") var showRecommendationSetting: Boolean = false
    /** Set once the user finished an attempt on the device. */
    @DatabaseField(columnName = "was_attempt_improve") var wasAttemptImprove: Boolean = false
    /** The test's own settings over the module's. */
    @DatabaseField(columnName = "custom_settings", dataType = DataType.SERIALIZABLE)
    var customSettings: CustomTestSettings? = null

    /** A test's questions, filled by the compound provider. */
    @Transient var questions: List<ProgramMaterialTestQuestion>? = null

    /**
     * The statistic is kept in learning_program_material_statistics under the same material id and
     * attached here; it is not stored in this table.
     */
    @Transient var statistic: LearningProgramMaterialStatistic? = null
}
