/*
 * Carries a material's statistic between the device and the server, with the JSON names given by
 * the annotations. The secondary constructor builds it from a ProgramMaterialOfflineStatistic that
 * is waiting to be sent, turning each answer list into a map keyed by position. storedResults goes
 * the other way and turns the parsed results back into LearningProgramTestUserResult rows to
 * store.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.learningprograms.data.db.tables.LearningProgramTestUserResult
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic
import com.google.gson.annotations.SerializedName

/** The user's statistic of one material, as sent to and stored by the server. */
class MaterialStatisticDto internal constructor(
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
    /** A test attempt's answers. */
    @SerializedName("results") internal val results: List<ProgramMaterialTestUserResultDto>? = null,
) {
    constructor(statistic: ProgramMaterialOfflineStatistic) : this(
        statistic.id, statistic.type, statistic.status, statistic.percent, statistic.points,
        statistic.attempt, statistic.startTime, statistic.endTime, statistic.duration, statistic.data,
        statistic.results.map {
            // Each answer list becomes a map from position to answer, so [a, b] gives {0=a, 1=b};
            // of an answer's files, only the token and size are carried.
            ProgramMaterialTestUserResultDto(
                it.id, it.userAnswers.withIndex().associate { answer -> answer.index to answer.value },
                it.files.map { file -> FileAnswer(token = file.token, size = file.size) },
                it.userAnswer, it.status, it.comment, null, it.scores
            )
        },
    )

    /** The answers of [results] as stored: the options picked in order. */
    fun storedResults(): ArrayList<LearningProgramTestUserResult> = ArrayList(results.orEmpty().map {
        // Sorting the map by key puts the answers back in order, so {1=b, 0=a} gives [a, b], and
        // null answers are dropped. Files are not kept, a missing status becomes "none", the
        // comment becomes empty and scores become 0.
        LearningProgramTestUserResult(
            it.id, it.userAnswers.orEmpty().toSortedMap().values.filterNotNull(), emptyList(), it.answer,
            it.status ?: "none", it.comment.orEmpty(), it.scores ?: 0
        )
    })
}
