/*
 * Stores a user's statistic of one program as a row, built from a LearningItemStatisticDto with
 * the module id supplied by the caller.
 */
package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.elberex.learningprograms.data.api.response.LearningItemStatisticDto
import java.io.Serializable

/** The user's statistic of a learning program. */
@DatabaseTable(tableName = "learning_program_statistics")
class LearningProgramStatistic() : Serializable {
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0
    @DatabaseField(columnName = "module_id")
    var moduleId: Int = 0
    @DatabaseField(columnName = "status")
    var status: String? = null
    @DatabaseField(columnName = "percent")
    var percent: Float = 0f
    @DatabaseField(columnName = "points")
    var points: Int = 0
    /**
     * The three times stay null when the server sends none, unlike the numeric fields, which fall
     * back to 0.
     */
    @DatabaseField(columnName = "start_time")
    var startTime: Long? = null
    @DatabaseField(columnName = "end_time")
    var endTime: Long? = null
    @DatabaseField(columnName = "updated_at")
    var updatedAt: Long? = null
    @DatabaseField(columnName = "is_new")
    var isNew: Boolean = false
    @DatabaseField(columnName = "isChecked")
    var isChecked: Boolean = false
    @DatabaseField(columnName = "has_user_feedback")
    var hasUserFeedback: Boolean = false
    @DatabaseField(columnName = "certificate_list", dataType = DataType.SERIALIZABLE)
    var certificateList: ArrayList<String> = ArrayList()

    constructor(dto: LearningItemStatisticDto, moduleId: Int) : this() {
        // The row is keyed by the DTO's learningItemEntityId, so there is one statistic row per
        // program entity.
        id = dto.learningItemEntityId
        this.moduleId = moduleId
        status = dto.status
        percent = dto.percent ?: 0f
        points = dto.points ?: 0
        startTime = dto.startTime?.toLong()
        endTime = dto.endTime?.toLong()
        updatedAt = dto.updatedAt?.toLong()
        isNew = dto.isNew ?: false
        isChecked = dto.isChecked ?: false
        hasUserFeedback = dto.userHasFeedback ?: false
        // Takes each certificate's url, dropping those without one, and treats a missing
        // certificate as an empty list: three certificates with one null url give two strings.
        certificateList = ArrayList(dto.certificate?.certificateList.orEmpty().mapNotNull { it.url })
    }
}
