/*
 * Stores the user's statistic of one learning item as one row. The secondary constructor builds it
 * from the server DTO: it takes moduleId from the caller, renames the server's entity types to the
 * app's, turns the status string into StatusMaterial through statusOf and puts a default in place
 * of every missing value.
 */
package com.elberex.learningprograms.data.db.tables

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.learningprograms.data.api.response.LearningItemStatisticDto
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** The user's stored statistic of a learning item; [id] is the item's LearningItemId. */
@DatabaseTable(tableName = "learning_item_statistics")
class LearningItemStatisticTable() {
    /**
     * The item's id is the primary key, so there is one row per item.
     */
    @DatabaseField(id = true, columnName = "id") var id: String = ""
    @DatabaseField(columnName = "entity_id") var entityId: Int = 0
    @DatabaseField(columnName = "entity_type") var entityType: String = ""
    @DatabaseField(columnName = "module_id") var moduleId: Int = 0
    @DatabaseField(columnName = "status") var status: StatusMaterial = StatusMaterial.ASSIGNED
    /** Percent passed, 0..100. */
    @DatabaseField(columnName = "percent") var percent: Float = 0f
    @DatabaseField(columnName = "points") var points: Int = 0
    @DatabaseField(columnName = "start_time") var startTime: Int = 0
    @DatabaseField(columnName = "end_time") var endTime: Int = 0
    @DatabaseField(columnName = "updated_at") var updatedAt: Int = 0
    @DatabaseField(columnName = "is_new") var isNew: Boolean = false
    @DatabaseField(columnName = "is_checked") var isChecked: Boolean = false
    @DatabaseField(columnName = "user_has_feedback") var userHasFeedback: Boolean = false
    /** The urls of the certificates the item gave. */
    @DatabaseField(columnName = "certificate_list", dataType = DataType.SERIALIZABLE)
    var certificateList: ArrayList<String> = ArrayList()

    constructor(moduleId: Int, dto: LearningItemStatisticDto) : this() {
        id = dto.learningItemId
        entityId = dto.learningItemEntityId
        // "learning_program" becomes "learning_programs" and "learning_track" becomes
        // "trajectory", the names LearningItemTable keeps; any other type is stored as sent.
        entityType = when (dto.learningItemEntityType) {
            "learning_program" -> "learning_programs"
            "learning_track" -> "trajectory"
            else -> dto.learningItemEntityType
        }
        this.moduleId = moduleId
        status = statusOf(dto.status)
        // Missing numbers become 0, so a statistic without times reads as started and ended at 0.
        percent = dto.percent ?: 0f
        points = dto.points ?: 0
        startTime = dto.startTime ?: 0
        endTime = dto.endTime ?: 0
        updatedAt = dto.updatedAt ?: 0
        isNew = dto.isNew ?: false
        isChecked = dto.isChecked ?: false
        userHasFeedback = dto.userHasFeedback ?: false
        // A missing certificate gives an empty list, and certificates without a url are dropped.
        certificateList = ArrayList(dto.certificate?.certificateList.orEmpty().mapNotNull { it.url })
    }

    /**
     * Kept in the companion so a status can be mapped without a row. For example, "checking" gives
     * ON_CHECKING, and null or any unlisted string gives ASSIGNED.
     */
    companion object {
        /** The material status of a server status ("completed", "fail", ...); unknown ones are assigned. */
        fun statusOf(status: String?): StatusMaterial = when (status) {
            "completed" -> StatusMaterial.SUCCESS
            "fail" -> StatusMaterial.FAILURE
            "in_progress" -> StatusMaterial.IN_PROGRESS
            "checking" -> StatusMaterial.ON_CHECKING
            else -> StatusMaterial.ASSIGNED
        }
    }
}
