package com.elberex.info.data.local

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * What the user did with info material [id]: when they first viewed it (seconds, 0 when never),
 * whether that is known to the server ([synced]) and whether the material is still new to them.
 */
@DatabaseTable(tableName = "info_material_statistics")
class InfoMaterialStatistic() {
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField(columnName = "view_date")
    private var viewDate: Int = 0

    @DatabaseField
    var synced: Boolean = false

    @DatabaseField(columnName = "is_new")
    private var isNew: Boolean = true

    constructor(id: Int, viewDate: Int, synced: Boolean, isNew: Boolean) : this() {
        this.id = id
        this.viewDate = viewDate
        this.synced = synced
        this.isNew = isNew
    }

    fun isNew(): Boolean = isNew

    fun getViewDate(): Int = viewDate

    fun setViewDate(date: Int) {
        viewDate = date
    }

    fun setNew(new: Boolean) {
        isNew = new
    }
}
