/*
 * Robolectric tests drive AttestationInteractor directly, built from the app's own providers.
 * setUp logs in and waits for the evaluations sync, so test 201 and its questions exist. The
 * `attempt` helper follows the interactor's order: count the turn, start the session, then end it
 * with the answers and that turn, inside `syncing` so the attempt is sent before the next one. The
 * tests check the best and last scores, when a turn is stored, and when a passed test opens level
 * 2.
 */
package com.elberex.attestation.screens.tests.process

import com.elberex.TestApp
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test.TestQuestionProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.instance
import com.elberex.attestation.syncing
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.core.services.time.TimeHandler
import com.elberex.finaltest.data.common.McqOptionItem
import com.elberex.logIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** AT1's rules: turns, last and best points, "checking" for open answers, the next level's opening. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class AttestationInteractorTest {
    private val statistics get() = instance<TestStatisticProvider>()

    @Before
    fun setUp() {
        logIn()
        runBlocking { instance<AttestationSynchronizationService>().await() }
    }

    /**
     * The last argument, strictMode, decides whether incrementTurnsCount also stores the turn; the
     * test of that rule depends on it.
     */
    private fun interactor(strictMode: Boolean) = AttestationInteractor(
        instance<TestLevelProvider>(), instance<TestProvider>(), instance<TestQuestionProvider>(), statistics,
        instance<TestSettingsProvider>(), instance<AttestationSynchronizationService>(), instance<TimeHandler>(), strictMode
    )

    /** An attempt at test 201: the options picked for its two choice questions, and the open answer. */
    private fun attempt(interactor: AttestationInteractor, first: List<Int>, second: List<Int>, open: String?) {
        // The returned turn number is passed back to endSession, so the attempt is filed under the
        // turn it started in.
        val turn = interactor.incrementTurnsCount(201)
        interactor.startSession(201)
        // Question ids map to the picked options; the open question 2013 gets one item carrying
        // the typed text, or an empty list when `open` is null.
        val answers = mapOf(2011 to first.map { McqOptionItem(it) }, 2012 to second.map { McqOptionItem(it) },
            2013 to listOfNotNull(open?.let { McqOptionItem(2013, it) }))
        // the attempt is sent at once; the next one waits for that
        syncing { interactor.endSession(interactor.getTest(201), answers, turn) }
    }

    @Test
    fun keepsTheBestAttemptAndTheLast() {
        val interactor = interactor(strictMode = false)
        // The first attempt is fully right on the choice questions (4 points, by the pass test's
        // count), and the second gets both wrong but leaves an open answer.
        attempt(interactor, listOf(1), listOf(4, 5), null)
        attempt(interactor, listOf(2), listOf(4), "I run")
        val statistic = statistics.getObject(201)
        assertEquals(2, statistic.currentTurn)
        // The best score, 4, is kept together with that attempt's answers, while lastUserScores
        // follows the second attempt, 0, and its open answer sets `isChecking`.
        assertEquals(4, statistic.userScores)
        assertEquals(0, statistic.lastUserScores)
        assertEquals(listOf(listOf(1), listOf(4, 5), emptyList()), statistic.userResults.map { it.userAnswers })
        assertTrue(statistic.isChecking)
    }

    @Test
    fun countsATurnOnStartOnlyInStrictMode() {
        // Without strict mode the next turn number, 1, is returned but not stored, so the stored
        // turn stays 0; in strict mode the same call stores 1.
        assertEquals(1, interactor(strictMode = false).incrementTurnsCount(201))
        assertEquals(0, statistics.getOrCreate(201).currentTurn)
        assertEquals(1, interactor(strictMode = true).incrementTurnsCount(201))
        assertEquals(1, statistics.getObject(201).currentTurn)
    }

    @Test
    fun opensTheNextLevelOncePassed() {
        val interactor = interactor(strictMode = false)
        attempt(interactor, listOf(2), listOf(4), null)
        // A 0-point attempt with no open answer leaves level 2 closed and the test not under
        // checking.
        assertFalse(instance<TestLevelProvider>().getObject(2).isAvailable)
        assertFalse(statistics.getObject(201).isChecking)
        // 4 of 6 points pass the test's 60 %
        attempt(interactor, listOf(1), listOf(4, 5), null)
        assertTrue(instance<TestLevelProvider>().getObject(2).isAvailable)
    }
}
