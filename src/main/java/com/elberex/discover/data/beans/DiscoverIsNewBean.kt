/*
 * A row holds only the material id, as its primary key, so the row's presence marks that material
 * as new, and an id is listed at most once.
 */
package com.elberex.discover.data.beans

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** Discover material [id] is new to the user. */
@DatabaseTable(tableName = "discover_is_new")
class DiscoverIsNewBean() {
    @DatabaseField(id = true)
    var id: Int = 0

    constructor(id: Int) : this() {
        this.id = id
    }
}
