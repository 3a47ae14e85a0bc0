/*
 * Builds the list rows synchronously from the providers and the app context's string resources.
 * The presenter calls both methods on an IO scheduler. For tests the result is one flat list in
 * which each level's header row comes before its tests' rows. For competencies it is one row per
 * test. Each test row carries the user's progress in its subtitle.
 */
package com.elberex.attestation.screens.list

import android.content.Context
import com.elberex.attestation.R
import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesTestStatisticProvider
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * The rows of the modules' root lists, from the device's data: each level (in order) with its
 * tests, and each competency test, with what the user has done of them.
 */
class AttestationListInteractor @Inject constructor(
    @AppContext private val context: Context,
    private val levelProvider: TestLevelProvider,
    private val testProvider: TestProvider,
    private val statisticProvider: TestStatisticProvider,
    private val competenciesProvider: CompetenciesProvider,
    private val competencyStatisticProvider: CompetenciesTestStatisticProvider
) : Interactor() {

    /**
     * Levels keep the provider's order, and flatMap flattens them. For example, two levels give
     * [level A, A1, A2, level B, B1]. An open level's header has a null subtitle, which the
     * adapter hides.
     */
    fun getTests(): List<AttestationListItem> = levelProvider.listOrdered.flatMap { level ->
        val header = AttestationListItem(level.id, level.name, if (level.isAvailable) null else context.getString(R.string.attestation_level_locked), isHeader = true)
        listOf(header) + testProvider.getListByLevelId(level.id).map { test ->
            val statistic = statisticProvider.getOrCreate(test.id)
            // The first match wins. A test under review shows "checking" even after turns. A taken
            // test shows its score against maxScores. "New" shows only before the first turn.
            val state = when {
                statistic.isChecking -> context.getString(R.string.attestation_test_checking)
                statistic.currentTurn > 0 -> context.getString(R.string.attestation_test_result, statistic.userScores, test.maxScores)
                test.isNew -> context.getString(R.string.attestation_test_new)
                else -> null
            }
            val turns = context.getString(R.string.attestation_test_turns, statistic.currentTurn, test.turnsCount)
            // The parts are joined with " · ", for example a score of 7 of 10 and turns 1 of 3.
            // With no state, only the turns text shows. A test in a closed level is disabled, and
            // isTaken turns true after the first turn, which sends a tap to the results.
            AttestationListItem(test.id, test.name, listOfNotNull(state, turns).joinToString(" · "),
                isEnabled = level.isAvailable, isTaken = statistic.currentTurn > 0)
        }
    }

    fun getCompetencies(): List<AttestationListItem> = competenciesProvider.list.map { test ->
        val turns = competencyStatisticProvider.getObject(test.id)?.completedCurrentTurns ?: 0
        AttestationListItem(test.id, test.name, context.getString(R.string.attestation_test_turns, turns, test.turnsCount), isTaken = true)
    }
}
