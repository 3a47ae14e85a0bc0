package com.elberex.learningprograms.data.db.tables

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

    @Transient var statistic: LearningProgramMaterialStatistic? = null
}
