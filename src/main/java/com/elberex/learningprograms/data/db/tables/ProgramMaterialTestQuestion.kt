package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/** A question of test material [materialId], in section [sectionId]. */
@DatabaseTable(tableName = "program_material_test_questions")
class ProgramMaterialTestQuestion : Serializable {
    @DatabaseField(id = true, columnName = "id") var id: Int? = null
    @DatabaseField(columnName = "material_id") var materialId: Int = 0
    @DatabaseField(columnName = "section_id") var sectionId: Int? = null
    @DatabaseField(columnName = "text") var text: String = ""
}
