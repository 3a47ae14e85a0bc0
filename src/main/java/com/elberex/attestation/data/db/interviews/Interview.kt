/*
 * Maps an interview to the "interviews" table, keyed by its id. ORMLite uses the empty
 * constructor; the second constructor copies a server AttestationItemDTO.
 */
package com.elberex.attestation.data.db.interviews

import com.elberex.core.data.attestation.AttestationItemDTO
import com.elberex.core.data.attestation.InterviewLevel
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** An interview (held with a manager, not taken in the app) kept on the device, in its level. */
@DatabaseTable(tableName = "interviews")
class Interview() {
    @DatabaseField(id = true, columnName = "id") var id: Int = 0
    @DatabaseField(columnName = "level_id") var levelId: Int = 0
    @DatabaseField(columnName = "name") var name: String? = null
    @DatabaseField(columnName = "description") var description: String? = null
    @DatabaseField(columnName = "sort_order") var order: Int = 0
    @DatabaseField(columnName = "updated_at") var updatedAt: Long = 0
    @DatabaseField(columnName = "is_new") var isNew: Boolean = false

    constructor(dto: AttestationItemDTO, level: InterviewLevel?) : this() {
        id = dto.id
        // A given level's id wins over the DTO's own level id, so the row is filed under the level
        // it was loaded with.
        levelId = level?.id ?: dto.levelId
        name = dto.name
        description = dto.description
        order = dto.order
        updatedAt = dto.updatedAt
        // The server sends an integer flag, and only 1 counts as new.
        isNew = dto.isNew == 1
    }
}
