/*
 * Queues a competency test's id in its own table with the id as primary key; ORMLite uses the
 * no-argument constructor to build the rows it reads.
 */
package com.elberex.attestation.data.db.competencies

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A competency test the user has viewed since the last sync: its "new" mark is to be cleared on the server. */
@DatabaseTable(tableName = "competency_is_new")
class CompetencyIsNewItem() {
    @DatabaseField(id = true, columnName = "id") var id: Int = 0

    constructor(id: Int) : this() {
        this.id = id
    }
}
