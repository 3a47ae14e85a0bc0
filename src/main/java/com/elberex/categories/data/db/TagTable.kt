/*
 * An ORMLite row of the tags table, with an empty constructor for the library and one that fills
 * every column.
 */
package com.elberex.categories.data.db

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A stored tag of one module. */
@DatabaseTable(tableName = "tags")
class TagTable() {
    /** "moduleId:tagId". */
    @DatabaseField(id = true, columnName = "key")
    var key: String = ""

    @DatabaseField(columnName = "id")
    var id: Int = 0

    @DatabaseField(columnName = "module_id")
    var moduleId: Int = 0

    @DatabaseField(columnName = "name")
    var name: String = ""

    constructor(moduleId: Int, id: Int, name: String) : this() {
        // Module 3 and tag 7 give "3:7"; the same tag id in another module gets its own row.
        this.key = "$moduleId:$id"
        this.id = id
        this.moduleId = moduleId
        this.name = name
    }
}
