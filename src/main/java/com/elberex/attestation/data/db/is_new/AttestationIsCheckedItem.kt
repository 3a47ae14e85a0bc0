/*
 * Records the id and type of a test whose check was seen, in its own table with the id as primary
 * key; ORMLite uses the empty constructor.
 */
package com.elberex.attestation.data.db.is_new

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A test ([type]) whose reviewer's check the user has seen since the last sync. */
@DatabaseTable(tableName = "is_checked")
class AttestationIsCheckedItem() {
    @DatabaseField(id = true, columnName = "id") var id: Int = 0
    @DatabaseField(columnName = "type") var type: String = ""

    constructor(id: Int, type: String) : this() {
        this.id = id
        this.type = type
    }
}
