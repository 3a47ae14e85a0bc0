/*
 * Row of "info_material_is_new" keyed by material id, so clearing the same material again replaces
 * its row; categoryId is 0 until addMaterialStatisticIsNew sets it.
 */
package com.elberex.info.data.local

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** Info material [id] (of category [categoryId]) was seen: its "new" mark is to be cleared on the server. */
@DatabaseTable(tableName = "info_material_is_new")
class InfoMaterialIsNew() {
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField(columnName = "category_id")
    var categoryId: Int = 0

    constructor(id: Int) : this() {
        this.id = id
    }
}
