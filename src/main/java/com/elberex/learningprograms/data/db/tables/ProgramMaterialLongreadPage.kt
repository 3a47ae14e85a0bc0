/*
 * Stores one longread page per row, keyed by a string id and ordered within its longread by order.
 * The type defaults to "html" when not set, content may be null, and the file and images are
 * Java-serialized into single columns. Unlike the other tables here, the class is not Serializable
 * itself.
 */
package com.elberex.learningprograms.data.db.tables

import com.elberex.commonresources.data.api.ApiFile
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A page of longread material [longreadId] at [order]: its [file] on the server, "html" or
 * "markdown" ([type]), with the [images] it shows.
 */
@DatabaseTable(tableName = "program_material_longread_pages")
class ProgramMaterialLongreadPage {
    @DatabaseField(id = true, columnName = "id") var id: String = ""
    @DatabaseField(columnName = "longread_id") var longreadId: Int = 0
    @DatabaseField(columnName = "order") var order: Int = 0
    @DatabaseField(columnName = "title") var title: String = ""
    @DatabaseField(columnName = "content") var content: String? = null
    @DatabaseField(columnName = "type") var type: String = "html"
    @DatabaseField(columnName = "file", dataType = DataType.SERIALIZABLE) var file: ApiFile? = null
    @DatabaseField(columnName = "images", dataType = DataType.SERIALIZABLE) var images: ArrayList<ApiFile> = ArrayList()
}
