package com.elberex.discover.data.beans

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A discover material (a video post) kept on the device: [id], [name], in category [categoryId]. */
@DatabaseTable(tableName = "discovers")
class DiscoverBean() {
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var name: String? = null

    @DatabaseField(columnName = "category_id")
    var categoryId: Int = 0

    constructor(id: Int, name: String?, categoryId: Int) : this() {
        this.id = id
        this.name = name
        this.categoryId = categoryId
    }
}
