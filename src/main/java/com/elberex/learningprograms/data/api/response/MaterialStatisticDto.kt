package com.elberex.learningprograms.data.api.response

import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic
import com.google.gson.annotations.SerializedName

/** The user's statistic of one material, as sent to and stored by the server. */
class MaterialStatisticDto(
    @SerializedName("material_id") val materialId: Int,
    @SerializedName("type") val type: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("percent") val percent: Int,
    @SerializedName("points") val points: Int,
    @SerializedName("attempt") val attempt: Int,
    @SerializedName("start_time") val startTime: Long,
    @SerializedName("end_time") val endTime: Long,
    @SerializedName("duration") val duration: Long,
    @SerializedName("data") val data: String?,
) {
    constructor(statistic: ProgramMaterialOfflineStatistic) : this(
        statistic.id, statistic.type, statistic.status, statistic.percent, statistic.points,
        statistic.attempt, statistic.startTime, statistic.endTime, statistic.duration, statistic.data,
    )
}
