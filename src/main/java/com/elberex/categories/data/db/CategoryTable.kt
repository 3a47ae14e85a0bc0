/*
 * An ORMLite row of the categories table. The no-argument constructor is for the library; the
 * other fills every column and builds the key.
 */
package com.elberex.categories.data.db

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A stored category of one module's content of one [type] (e.g. "learning_items"). */
@DatabaseTable(tableName = "categories")
class CategoryTable() {
    /** "moduleId:type:categoryId", so that modules keep their own rows. */
    @DatabaseField(id = true, columnName = "key")
    var key: String = ""

    @DatabaseField(columnName = "id")
    var id: Int = 0

    @DatabaseField(columnName = "module_id")
    var moduleId: Int = 0

    @DatabaseField(columnName = "type")
    var type: String = ""

    @DatabaseField(columnName = "name")
    var name: String = ""

    @DatabaseField(columnName = "order")
    var order: Int = 0

    constructor(moduleId: Int, type: String, id: Int, name: String, order: Int) : this() {
        // Example: module 3, type "learning_items" and category 7 give "3:learning_items:7", so
        // createOrUpdate replaces only that module's and type's copy.
        this.key = "$moduleId:$type:$id"
        this.id = id
        this.moduleId = moduleId
        this.type = type
        this.name = name
        this.order = order
    }
}
