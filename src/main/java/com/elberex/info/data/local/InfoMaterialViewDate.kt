/*
 * Row of "info_material_views" keyed by material id, so each material has at most one pending
 * view.
 */
package com.elberex.info.data.local

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** Info material [id] was first viewed at [date] (seconds): a view to report to the server. */
@DatabaseTable(tableName = "info_material_views")
class InfoMaterialViewDate() {
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var date: Int = 0

    constructor(id: Int, date: Int) : this() {
        this.id = id
        this.date = date
    }
}
