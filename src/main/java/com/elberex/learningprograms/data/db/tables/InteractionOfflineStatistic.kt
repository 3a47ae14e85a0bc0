/*
 * Stores the user's pass of one interaction of a video material, made on the device, as one ORM
 * row keyed by the interaction's id. materialId lets all the passes of a material be read
 * together.
 */
package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/** The user's pass of interaction [interactionId] of video material [materialId]. */
@DatabaseTable(tableName = "interaction_offline_statistics")
class InteractionOfflineStatistic() : Serializable {
    /** The interaction's id: one row per interaction. */
    @DatabaseField(id = true, columnName = "id") var id: Int = 0
    @DatabaseField(columnName = "material_id") var materialId: Int = 0
    @DatabaseField(columnName = "watched_time") var watchedTime: Long = 0L
    /** "completed" once passed. */
    @DatabaseField(columnName = "status") var status: String? = null
    @DatabaseField(columnName = "points") var points: Int = 0

    /**
     * Another name for id, which holds the interaction id.
     */
    val interactionId: Int get() = id

    /**
     * The empty constructor stays for the ORM to build rows; this one fills a row, with points set
     * to 0 unless given.
     */
    constructor(materialId: Int, interactionId: Int, watchedTime: Long, status: String, points: Int = 0) : this() {
        this.id = interactionId
        this.materialId = materialId
        this.watchedTime = watchedTime
        this.status = status
        this.points = points
    }
}
