/*
 * Stores interview levels in an ORMLite table, built either empty by ORMLite or from the server's
 * level.
 */
package com.elberex.core.data.attestation

import com.elberex.core.data.api.InterviewLevelDTO
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A level of interviews kept on the device. */
@DatabaseTable(tableName = "interview_levels")
class InterviewLevel() {
    /**
     * Primary key, so each level id maps to a single row.
     */
    @DatabaseField(id = true, columnName = "id") var id: Int = 0
    @DatabaseField(columnName = "name") var name: String? = null
    /**
     * The column is named sort_order because order is an SQL keyword.
     */
    @DatabaseField(columnName = "sort_order") var order: Int = 0
    @DatabaseField(columnName = "updated_at") var updatedAt: Long = 0

    /**
     * ORMLite needs the no-argument constructor; this one copies every field of the server's
     * level.
     */
    constructor(dto: InterviewLevelDTO) : this() {
        id = dto.id
        name = dto.name
        order = dto.order
        updatedAt = dto.updatedAt
    }
}
