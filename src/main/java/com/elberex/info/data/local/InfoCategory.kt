/*
 * Category row of table "info_categories", keyed by its server id.
 */
package com.elberex.info.data.local

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A category of the info catalogue kept on the device: its [name], its place ([order]) and either
 * an [html] page of its own or its [subcategories] (joined from their table).
 */
@DatabaseTable(tableName = "info_categories")
class InfoCategory {
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var name: String? = null

    @DatabaseField
    var html: String? = null

    @DatabaseField
    var order: Int = 0

    /**
     * Not a database column: getCategories in InfoCompoundProvider fills it, sorted by order, and
     * saveCategories stores it row by row.
     */
    var subcategories: List<InfoSubCategory> = emptyList()
}
