/*
 * Maps a favorite to the ORMLite table "favorites", keyed by a string built from the entity type
 * and id; FavoriteOfflineBean extends it for pending changes. Setting id sets type, id and key
 * together, which keeps the key in step with the other two. Setting entityType or entityId alone
 * does not update the key. The class is open and has a no-argument constructor, which ORMLite
 * needs to build rows.
 */
package com.elberex.core.services.favorites.database

import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.beans.EntityKey
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * An entity the user marked as favourite, as the server lists it ([entityType] as favourites name
 * it, e.g. "learning_program", "task", "event"), with what the favourites list shows of it: its
 * name and image, its module, category and context (the track of a program), and [createdAt], the
 * time (seconds) it was marked; an event's [startDate] is in milliseconds, as the list shows it.
 */
@DatabaseTable(tableName = "favorites")
open class FavoriteBean() {
    /** "entityType:entityId". */
    @DatabaseField(id = true, columnName = "key") var key: String = ""
    @DatabaseField(columnName = "entity_type") var entityType: String = ""
    @DatabaseField(columnName = "entity_id") var entityId: Int = 0
    @DatabaseField(columnName = "name") var name: String = ""
    /**
     * Stored as a serialized blob, so Image has to be serializable.
     */
    @DatabaseField(columnName = "image", dataType = DataType.SERIALIZABLE) var image: Image? = null
    @DatabaseField(columnName = "module_id") var moduleId: Int = 0
    @DatabaseField(columnName = "module_name") var moduleName: String = ""
    @DatabaseField(columnName = "category_id") var categoryId: Int = 0
    @DatabaseField(columnName = "category_name") var categoryName: String = ""
    @DatabaseField(columnName = "context_entity_id") var contextEntityId: Int = 0
    @DatabaseField(columnName = "context_entity_name") var contextEntityName: String = ""
    @DatabaseField(columnName = "level_name") var levelName: String = ""
    @DatabaseField(columnName = "start_date") var startDate: Long = 0
    @DatabaseField(columnName = "price") var price: Double = 0.0
    /**
     * The sort key of getFavorites, latest first; it is 0 until a time is set, and updateFavorite
     * sets it when it finds 0.
     */
    @DatabaseField(columnName = "created_at") var createdAt: Long = 0

    /**
     * Sets only the type, the id and the key; every other field keeps its default.
     */
    constructor(entityType: String, entityId: Int) : this() {
        id = EntityKey(entityType, entityId)
    }

    /** The entity: its type and id. */
    var id: EntityKey
        get() = EntityKey(entityType, entityId)
        set(value) {
            entityType = value.entityType
            entityId = value.entityId
            // For example, type "task" and id 12 give the key "task:12". Two beans of the same
            // entity share this key, so createOrUpdate replaces a row rather than duplicating it.
            key = "${value.entityType}:${value.entityId}"
        }
}
