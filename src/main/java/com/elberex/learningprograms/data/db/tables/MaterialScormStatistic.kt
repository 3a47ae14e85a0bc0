/*
 * Stores one row per material id with the SCORM player's data as an opaque string and a status
 * string, kept apart from the material statistic.
 */
package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/** The SCORM player's saved state of a material. */
@DatabaseTable(tableName = "material_scorm_statistics")
class MaterialScormStatistic : Serializable {
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0
    @DatabaseField(columnName = "data")
    var data: String? = null
    @DatabaseField(columnName = "status")
    var status: String? = null
}
