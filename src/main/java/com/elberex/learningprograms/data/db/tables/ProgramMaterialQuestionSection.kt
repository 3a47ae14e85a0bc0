/*
 * Stores one question section of a test material as a row keyed by its server id and linked by
 * materialId, with position ordering the sections inside the test.
 */
package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/** A section of a test material's questions; a pool shows [questionCount] of its questions, picked at random. */
@DatabaseTable(tableName = "program_material_question_sections")
class ProgramMaterialQuestionSection : Serializable {
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0
    @DatabaseField(columnName = "material_id")
    var materialId: Int = 0
    @DatabaseField(columnName = "name")
    var name: String = ""
    @DatabaseField(columnName = "position")
    var position: Int = 0
    @DatabaseField(columnName = "is_pool")
    var isPool: Boolean = false
    @DatabaseField(columnName = "question_count")
    var questionCount: Int = 0
}
