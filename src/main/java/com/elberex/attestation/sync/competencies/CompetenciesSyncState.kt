/*
 * Filled by CompetenciesStateHandler.receiveData and read by saveData; both lists stay empty until
 * receiving sets them.
 */
package com.elberex.attestation.sync.competencies

import com.elberex.attestation.data.db.competencies.Competency
import com.elberex.attestation.data.db.competencies.CompetencyStatistic

/** What one competencies sync has received: the tests and the user's records of them. */
class CompetenciesSyncState {
    var tests: List<Competency> = emptyList()
    var statistics: List<CompetencyStatistic> = emptyList()
}
