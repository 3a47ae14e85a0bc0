package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A page of longread material [longreadId]. */
@DatabaseTable(tableName = "program_material_longread_pages")
class ProgramMaterialLongreadPage {
    @DatabaseField(id = true, columnName = "id") var id: String = ""
    @DatabaseField(columnName = "longread_id") var longreadId: Int = 0
    @DatabaseField(columnName = "order") var order: Int = 0
    @DatabaseField(columnName = "title") var title: String = ""
    @DatabaseField(columnName = "content") var content: String? = null
}
