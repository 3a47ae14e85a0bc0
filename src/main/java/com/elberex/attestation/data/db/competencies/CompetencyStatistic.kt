/*
 * Maps the user's record of a competency test from JSON and to the "competency_statistics" table,
 * keyed by the test's id. The answers list takes one Java-serialized column, so
 * CompetencyUserResult and its answers must stay Serializable.
 */
package com.elberex.attestation.data.db.competencies

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The user's record of a competency test ([id]: the test's), as the server sends it and as it is
 * kept: the turns taken, the last attempt's answers, the server's time of the record, and
 * whether it changed on the device since it was last sent.
 */
@DatabaseTable(tableName = "competency_statistics")
class CompetencyStatistic {
    @SerializedName("id") @DatabaseField(id = true, columnName = "id") var id: Int = 0
    @SerializedName("completed_current_turns") @DatabaseField(columnName = "completed_current_turns") var completedCurrentTurns: Int = 0
    @SerializedName("timestamp") @DatabaseField(columnName = "timestamp") var timestamp: Long = 0
    /**
     * Has no JSON name and starts false, so a record built from the server's data is not marked as
     * changed.
     */
    @DatabaseField(columnName = "changed") var changed: Boolean = false
    @SerializedName("user_results") @DatabaseField(columnName = "user_results", dataType = DataType.SERIALIZABLE)
    var results: ArrayList<CompetencyUserResult>? = null

    /**
     * Empty when no results were sent or stored, so callers never handle null.
     */
    val userResults: List<CompetencyUserResult>
        get() = results.orEmpty()
}
