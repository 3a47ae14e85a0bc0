package com.elberex.info.data.local

import com.elberex.downloadable.Downloadable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * An info material kept on the device: its [name] in category [categoryId], and its file ([url],
 * [size] bytes), downloaded for offline reading as a [Downloadable] of [type] "info".
 */
@DatabaseTable(tableName = "info_materials")
class InfoMaterial() : Downloadable {
    @DatabaseField(id = true)
    override var id: Int = 0

    @DatabaseField(columnName = "category_id")
    var categoryId: Int = 0

    @DatabaseField
    var name: String? = null

    @DatabaseField
    override var url: String? = null

    @DatabaseField
    override var size: Long = 0

    override val type: String get() = TYPE

    constructor(id: Int, categoryId: Int, name: String?, url: String?, size: Long) : this() {
        this.id = id
        this.categoryId = categoryId
        this.name = name
        this.url = url
        this.size = size
    }

    companion object {
        const val TYPE = "info"
    }
}
