/*
 * Stores one track node as a learning_nodes row, built from a LearningNodeDto by the secondary
 * constructor with the track id given by the caller. The image lives in a JSON string column that
 * Gson converts on each access.
 */
package com.elberex.learningprograms.data.db.tables

import com.elberex.common_api.data.model.ImageModel
import com.elberex.learningprograms.data.api.response.LearningNodeDto
import com.google.gson.Gson
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A stored node of track [parentId]: the item ([entityType], [entityId]) at its place in the track. */
@DatabaseTable(tableName = "learning_nodes")
class LearningNodeTable() {
    /**
     * The node's server id is the primary key, so there is one row per node id whatever its
     * parentId.
     */
    @DatabaseField(id = true, columnName = "id") var id: Int = 0
    @DatabaseField(columnName = "parent_id") var parentId: Int = 0
    @DatabaseField(columnName = "entity_id") var entityId: Int = 0
    @DatabaseField(columnName = "entity_type") var entityType: String = ""
    @DatabaseField(columnName = "name") var name: String = ""
    @DatabaseField(columnName = "image") private var imageJson: String? = null
    @DatabaseField(columnName = "order") var order: Int = 0
    @DatabaseField(columnName = "updated_at") var updatedAt: Int = 0
    /** Whether the user may open the node now (false: locked until earlier nodes or its date). */
    @DatabaseField(columnName = "is_available") var isAvailable: Boolean = true
    /** Whether the node's content can be taken offline. */
    @DatabaseField(columnName = "is_offline_available") var isOfflineAvailable: Boolean = false

    /**
     * Each read parses the JSON anew, so edits to the returned ImageModel reach the row only when
     * it is assigned back; a null column gives null.
     */
    var image: ImageModel?
        get() = imageJson?.let { Gson().fromJson(it, ImageModel::class.java) }
        set(value) {
            imageJson = value?.let { Gson().toJson(it) }
        }

    constructor(parentId: Int, dto: LearningNodeDto) : this() {
        id = dto.id
        this.parentId = parentId
        entityId = dto.entityId
        // Two server type names are renamed for local use: "learning_track" becomes "trajectory"
        // and "learning_program" becomes "learning_programs"; any other value is kept as sent.
        entityType = when (dto.entityType) {
            "learning_program" -> "learning_programs"
            "learning_track" -> "trajectory"
            else -> dto.entityType
        }
        name = dto.name.orEmpty()
        image = dto.image?.let { ImageModel(it) }
        order = dto.order ?: 0
        updatedAt = dto.updatedAt ?: 0
        isAvailable = dto.isAvailable ?: true
        isOfflineAvailable = dto.isOfflineAvailable ?: false
    }
}
