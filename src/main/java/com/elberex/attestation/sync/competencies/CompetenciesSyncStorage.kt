/*
 * Wraps the competency, record and "new"-mark providers for the competencies sync. Tests are
 * replaced wholesale, records are merged by timestamp, and the changed records and viewed ids are
 * read out for sending.
 */
package com.elberex.attestation.sync.competencies

import com.elberex.attestation.data.db.competencies.Competency
import com.elberex.attestation.data.db.competencies.CompetencyStatistic
import com.elberex.attestation.data.providers.competencies.CompetenciesIsNewProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesTestStatisticProvider

/** The competencies sync's reads and writes of the device's data. */
class CompetenciesSyncStorage(
    private val competenciesProvider: CompetenciesProvider,
    private val statisticProvider: CompetenciesTestStatisticProvider,
    private val isNewProvider: CompetenciesIsNewProvider
) {
    /** The server's tests replace the stored ones; the records of tests gone go too. */
    fun saveTests(tests: List<Competency>) {
        competenciesProvider.set(tests)
        val ids = tests.map { it.id }.toSet()
        // Records are matched to tests by id, and any whose test is not in the new list is
        // deleted.
        statisticProvider.list.filter { it.id !in ids }.forEach { statisticProvider.deleteObject(it.id) }
    }

    /** Stores the server's records that are newer than the device's. */
    fun saveStatistics(statistics: List<CompetencyStatistic>) {
        // A missing local record counts as -1, so any server record is stored; at equal
        // timestamps, say 500 and 500, the device keeps its own.
        statisticProvider.addList(statistics.filter { it.timestamp > (statisticProvider.getObject(it.id)?.timestamp ?: -1L) })
    }

    fun getChangedStatistics(): List<CompetencyStatistic> = statisticProvider.list.filter { it.changed }

    fun getViewedIds(): List<Int> = isNewProvider.ids

    /**
     * Ids are deleted one at a time, so a failure partway leaves the rest for the next sync.
     */
    fun clearViewed(ids: List<Int>) = ids.forEach { isNewProvider.deleteObject(it) }
}
