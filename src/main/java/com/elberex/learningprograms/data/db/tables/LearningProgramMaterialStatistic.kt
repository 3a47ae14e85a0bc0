/*
 * Stores the server's statistic of one material, one row per material id, with interactions and
 * test answers kept as Java-serialized lists. The answers sit in a private ArrayList column and
 * are reached through the results property or getResults.
 */
package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/** The user's statistic of material [id], as the server last sent it. */
@DatabaseTable(tableName = "learning_program_material_statistics")
open class LearningProgramMaterialStatistic : Serializable {
    @DatabaseField(id = true, columnName = "id") var id: Int = 0
    @DatabaseField(columnName = "type") var type: String? = null
    /** "completed", "fail", "in_progress", "checking". */
    @DatabaseField(columnName = "status") var status: String? = null
    @DatabaseField(columnName = "percent") var percent: Int = 0
    @DatabaseField(columnName = "points") var points: Int = 0
    @DatabaseField(columnName = "attempt") var attempt: Int = 0
    @DatabaseField(columnName = "start_time") var startTime: Long = 0L
    @DatabaseField(columnName = "end_time") var endTime: Long = 0L
    @DatabaseField(columnName = "duration") var duration: Long = 0L
    @DatabaseField(columnName = "is_checked") var isChecked: Boolean = false
    @DatabaseField(columnName = "data") var data: String? = null
    @DatabaseField(columnName = "last_scorm_attempt") var lastScormAttempt: String? = null
    @DatabaseField(columnName = "interactions", dataType = DataType.SERIALIZABLE)
    var interactions: ArrayList<InteractionOfflineStatistic> = ArrayList()
    /** A test attempt's answers, one a question. */
    @DatabaseField(columnName = "results", dataType = DataType.SERIALIZABLE)
    private var storedResults: ArrayList<LearningProgramTestUserResult> = ArrayList()

    /**
     * The JVM names are changed because the property's default getter would be getResults(), which
     * would clash with the explicit function below.
     */
    var results: List<LearningProgramTestUserResult>
        @JvmName("getResultsValue") get() = storedResults
        @JvmName("setResultsValue") set(value) {
            // The setter copies into a new ArrayList, so any List can be assigned and the column
            // always holds an ArrayList. Later changes to the caller's list do not reach the
            // stored one.
            storedResults = ArrayList(value)
        }

    fun getResults(): List<LearningProgramTestUserResult> = results
}
