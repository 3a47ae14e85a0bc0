/*
 * Stores a level of tests under the server's id, copied field by field from the level DTO.
 */
package com.elberex.attestation.data.db.tests

import com.elberex.core.data.attestation.LevelDTO
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A level of tests kept on the device. A level's tests may be taken once it [isAvailable]: the
 * first is, each next one opens when the tests of the one before it are passed.
 */
@DatabaseTable(tableName = "test_levels")
class TestLevel() {
    @DatabaseField(id = true, columnName = "id") var id: Int = 0
    @DatabaseField(columnName = "name") var name: String? = null
    @DatabaseField(columnName = "sort_order") var order: Int = 0
    @DatabaseField(columnName = "updated_at") var updatedAt: Long = 0
    @DatabaseField(columnName = "is_available") var isAvailable: Boolean = false

    /**
     * The server sends availability as a number, and only 1 makes the level available.
     */
    constructor(dto: LevelDTO) : this() {
        id = dto.id
        name = dto.name
        order = dto.order
        updatedAt = dto.updatedAt
        isAvailable = dto.isAvailable == 1
    }
}
