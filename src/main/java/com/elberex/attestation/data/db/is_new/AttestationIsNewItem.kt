/*
 * Records the id and type of a viewed test or interview in the "is_new" table with the id as
 * primary key; ORMLite uses the empty constructor.
 */
package com.elberex.attestation.data.db.is_new

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A test or interview ([type]) the user has viewed since the last sync: its "new" mark is to be cleared on the server. */
@DatabaseTable(tableName = "is_new")
class AttestationIsNewItem() {
    @DatabaseField(id = true, columnName = "id") var id: Int = 0
    @DatabaseField(columnName = "type") var type: String = ""

    constructor(id: Int, type: String) : this() {
        this.id = id
        this.type = type
    }
}
