/*
 * Stores one section of a program as a row keyed by its server id. The serialized materialLight
 * list keeps only each material's id, order and required flag, while the full
 * LearningProgramMaterial objects are attached to the transient materials field after a read.
 */
package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/** A section of program [programId]: its materials in order ([materialLight]). */
@DatabaseTable(tableName = "learning_program_sections")
class LearningProgramSection : Serializable {
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0

    @DatabaseField(columnName = "program_id")
    var programId: Int = 0

    @DatabaseField(columnName = "name")
    var name: String = ""

    @DatabaseField(columnName = "order")
    var order: Int = 0

    @DatabaseField(columnName = "material_light", dataType = DataType.SERIALIZABLE)
    var materialLight: ArrayList<MaterialLight> = ArrayList()

    /** The section's materials, when read with the program. */
    @Transient
    var materials: List<LearningProgramMaterial>? = null
}
