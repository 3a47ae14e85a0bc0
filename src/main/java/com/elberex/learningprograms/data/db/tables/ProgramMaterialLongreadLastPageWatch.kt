/*
 * Stores one row per longread id; pageId holds the string id of a ProgramMaterialLongreadPage, or
 * null when none is recorded.
 */
package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/** The last page the user read of a longread. */
@DatabaseTable(tableName = "program_material_longread_last_page")
class ProgramMaterialLongreadLastPageWatch : Serializable {
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0
    @DatabaseField(columnName = "page_id")
    var pageId: String? = null
}
