package com.elberex.core.services.favorites.database

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** An entity the user marked as favourite ([entityType] as favourites name it, e.g. "learning_program"). */
@DatabaseTable(tableName = "favorites")
class FavoriteBean() {
    /** "entityType:entityId". */
    @DatabaseField(id = true, columnName = "key") var key: String = ""
    @DatabaseField(columnName = "entity_type") var entityType: String = ""
    @DatabaseField(columnName = "entity_id") var entityId: Int = 0

    constructor(entityType: String, entityId: Int) : this() {
        this.key = "$entityType:$entityId"
        this.entityType = entityType
        this.entityId = entityId
    }
}
