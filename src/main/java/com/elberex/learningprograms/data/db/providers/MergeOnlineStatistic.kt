/*
 * Merges an offline statistic into the online statistic that has the same id, changing both
 * objects in place. It acts as a predicate: true means the online percent now matches or exceeds
 * the offline percent.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic

private class MergeOnlineStatistic(
    private val onlineSet: Set<LearningProgramMaterialStatistic>,
) : (ProgramMaterialOfflineStatistic) -> Boolean {
    override fun invoke(offlineStatistic: ProgramMaterialOfflineStatistic): Boolean {
        // With no online match, the offline record is left untouched and the result is false.
        val onlineStatistic = onlineSet.find { it.id == offlineStatistic.id } ?: return false

        val offlineInteractions = offlineStatistic.interactions

        // Removing and then adding replaces equal interactions with the online copies and appends
        // the online-only ones, with equality as the interaction type defines it.
        offlineInteractions.removeAll(onlineStatistic.interactions)
        offlineInteractions.addAll(onlineStatistic.interactions)

        val attempt = maxOf(onlineStatistic.attempt, offlineStatistic.attempt)
        val points = maxOf(onlineStatistic.points, offlineStatistic.points)

        offlineStatistic.attempt = attempt
        offlineStatistic.points = points

        onlineStatistic.attempt = attempt
        onlineStatistic.points = points
        offlineStatistic.lastScormAttempt?.let {
            onlineStatistic.lastScormAttempt = it
        }
        onlineStatistic.data = offlineStatistic.data
        onlineStatistic.status = offlineStatistic.status

        return onlineStatistic.percent >= offlineStatistic.percent
    }
}
