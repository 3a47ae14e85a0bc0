/*
 * ORMLite row of one message tag, keyed by the server's tag id; ORMLite uses the empty
 * constructor, and code uses the two-value one.
 */
package com.elberex.core.data.message

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A stored tag of the admin channel's messages (see MessageTagsProvider). */
@DatabaseTable
class MessageTagTable() {
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var name: String = ""

    constructor(id: Int, name: String) : this() {
        this.id = id
        this.name = name
    }
}
