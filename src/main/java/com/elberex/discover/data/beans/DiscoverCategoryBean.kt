/*
 * Stores one row per category in "discover_categories", keyed by id, with the no-argument
 * constructor that ORMLite needs.
 */
package com.elberex.discover.data.beans

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A category (tab) of the discover feed kept on the device. */
@DatabaseTable(tableName = "discover_categories")
class DiscoverCategoryBean() {
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var name: String? = null

    constructor(id: Int, name: String?) : this() {
        this.id = id
        this.name = name
    }
}
