/*
 * Shares FavoriteBean's fields and key but lives in its own table, favorites_offline, so one
 * pending change per entity can sit beside the listed favorite.
 */
package com.elberex.core.services.favorites.database

import com.elberex.core.data.beans.EntityKey
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A change of the user's favorites that the server has not been told of yet: the entity [id]
 * marked ([favorite] true) or unmarked.
 */
@DatabaseTable(tableName = "favorites_offline")
class FavoriteOfflineBean() : FavoriteBean() {
    /**
     * True marks and false unmarks; both stay pending, so an unmark also reaches the server.
     */
    @DatabaseField(columnName = "favorite") var favorite: Boolean = false

    constructor(id: EntityKey, favorite: Boolean) : this() {
        // Assigning through id also fills key, the table's primary key.
        this.id = id
        this.favorite = favorite
    }
}
