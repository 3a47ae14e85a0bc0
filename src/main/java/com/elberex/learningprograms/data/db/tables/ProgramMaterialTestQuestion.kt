/*
 * Stores one test question as a row keyed by its server id, with its options and image
 * Java-serialized into single columns. The question type string decides how the question is
 * answered, and isOpenQuestion is the one check derived from it.
 */
package com.elberex.learningprograms.data.db.tables

import com.elberex.commonresources.data.api.Image
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * A question of test material [materialId], in section [sectionId] at [position]: of
 * [questionType] "mcq", "select_image" or "open" (answered in text, with files when
 * [fileUploadAllowed]), with its [options], an [image] and the [score] a right answer gives.
 */
@DatabaseTable(tableName = "program_material_test_questions")
class ProgramMaterialTestQuestion : Serializable {
    @DatabaseField(id = true, columnName = "id") var id: Int = 0
    @DatabaseField(columnName = "material_id") var materialId: Int = 0
    /**
     * Null when the question belongs to no ProgramMaterialQuestionSection.
     */
    @DatabaseField(columnName = "section_id") var sectionId: Int? = null
    @DatabaseField(columnName = "position") var position: Int = 0
    @DatabaseField(columnName = "name") var name: String = ""
    @DatabaseField(columnName = "question_type") var questionType: String = "mcq"
    @DatabaseField(columnName = "options", dataType = DataType.SERIALIZABLE)
    var options: ArrayList<ProgramMaterialTestQuestionOption> = ArrayList()
    @DatabaseField(columnName = "image", dataType = DataType.SERIALIZABLE) var image: Image? = null
    /**
     * This flag is set per question and is separate from the material's isRandomQuestions, which
     * orders the questions themselves.
     */
    @DatabaseField(columnName = "is_random_answers") var isRandomAnswers: Boolean = false
    @DatabaseField(columnName = "score") var score: Int = 0
    @DatabaseField(columnName = "recommendation") var recommendation: String = ""
    @DatabaseField(columnName = "file_upload_allowed") var fileUploadAllowed: Boolean = false
    @DatabaseField(columnName = "file_upload_required") var fileUploadRequired: Boolean = false

    /**
     * The match is exact and case-sensitive: only "open" counts, so "Open" or "mcq" give false.
     */
    val isOpenQuestion: Boolean
        get() = questionType == "open"
}
