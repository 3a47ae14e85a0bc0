/*
 * Holds a material statistic waiting to be sent, in its own table with the same columns as
 * LearningProgramMaterialStatistic except isChecked. The secondary constructor builds one from a
 * server-side statistic.
 */
package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/** A material statistic made on the device and not sent yet. */
@DatabaseTable(tableName = "program_material_offline_statistics")
class ProgramMaterialOfflineStatistic() : Serializable {
    @DatabaseField(id = true, columnName = "id") var id: Int = 0
    @DatabaseField(columnName = "type") var type: String? = null
    @DatabaseField(columnName = "status") var status: String? = null
    @DatabaseField(columnName = "percent") var percent: Int = 0
    @DatabaseField(columnName = "points") var points: Int = 0
    @DatabaseField(columnName = "attempt") var attempt: Int = 0
    @DatabaseField(columnName = "start_time") var startTime: Long = 0L
    @DatabaseField(columnName = "end_time") var endTime: Long = 0L
    @DatabaseField(columnName = "duration") var duration: Long = 0L
    @DatabaseField(columnName = "data") var data: String? = null
    @DatabaseField(columnName = "last_scorm_attempt") var lastScormAttempt: String? = null
    @DatabaseField(columnName = "interactions", dataType = DataType.SERIALIZABLE)
    var interactions: ArrayList<InteractionOfflineStatistic> = ArrayList()
    @DatabaseField(columnName = "results", dataType = DataType.SERIALIZABLE)
    var results: ArrayList<LearningProgramTestUserResult> = ArrayList()

    /**
     * Copies every stored field of the given statistic. The id stays the material id, so there is
     * one pending row per material.
     */
    constructor(statistic: LearningProgramMaterialStatistic) : this() {
        id = statistic.id
        type = statistic.type
        status = statistic.status
        percent = statistic.percent
        points = statistic.points
        attempt = statistic.attempt
        startTime = statistic.startTime
        endTime = statistic.endTime
        duration = statistic.duration
        data = statistic.data
        lastScormAttempt = statistic.lastScormAttempt
        // Both lists are copied into new ArrayLists, so adding to or removing from them later does
        // not change the source statistic's lists; the elements themselves are shared.
        interactions = ArrayList(statistic.interactions)
        // The results are read through the property, whose getter is named getResultsValue on the
        // JVM.
        results = ArrayList(statistic.results)
    }
}
