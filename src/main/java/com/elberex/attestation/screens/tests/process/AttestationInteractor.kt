/*
 * Supplies the attestation test screen with test data and keeps per-test statistics in the
 * providers. It tracks turn count, start time, last and best scores, and completion. getTest joins
 * a test with its questions and a question-id-to-options map. endSessionOnce guards endSession
 * with a volatile flag inside a synchronized method, so only the first call on an instance acts.
 * endSession saves results, clears the test's new mark, may unlock the next level, and then
 * synchronizes. reloadTest runs the same synchronization in a coroutine and emits Unit once it
 * finishes.
 */
package com.elberex.attestation.screens.tests.process

import com.elberex.attestation.data.beans.FullTest
import com.elberex.attestation.data.db.test_statistic.TestStatistic
import com.elberex.attestation.data.db.tests.Test
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test.TestQuestionProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.core.di.annotations.TestStrictMode
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.core.services.synchronization.EmptyUpdateListener
import com.elberex.core.services.time.TimeHandler
import com.elberex.finaltest.data.common.McqOptionItem
import com.elberex.finaltest.data.common.Option
import com.elberex.finaltest.data.common.TestCommon
import com.elberex.finaltest.screens.common_test.CommonTestInteractor
import com.elberex.finaltest.screens.common_test.OnEndSessionListener

import java.util.LinkedHashMap
import java.util.LinkedList

import javax.inject.Inject

/**
 * Interactor for obtain data to pass to presenter.
 */
class AttestationInteractor @Inject constructor(
    private val testLevelProvider: TestLevelProvider,
    private val testProvider: TestProvider,
    private val testQuestionProvider: TestQuestionProvider,
    private val testStatisticProvider: TestStatisticProvider,
    private val testSettingsProvider: TestSettingsProvider,
    val synchronizationService: AttestationSynchronizationService,
    private val timeHandler: TimeHandler,
    @TestStrictMode
    private val strictMode: Boolean
) : CommonTestInteractor() {

    /**
     * This flag is set by endSessionOnce and never cleared here, so one interactor instance ends
     * at most one session.
     */
    @Volatile
    private var endedSession: Boolean = false

    override fun getTest(testId: Int): FullTest {
        val test = testProvider.getObject(testId)
        // A null question list becomes empty, which yields an empty options map.
        val questions = testQuestionProvider.getQuestionsByTestID(testId) ?: LinkedList()
        val size = questions.size
        // Insertion order follows the question order; if two questions share an id, the later
        // one's options win.
        val options = LinkedHashMap<Int, LinkedList<Option>>(size)
        repeat(size) {
            options[questions[it].id] = questions[it].options
        }
        return FullTest(test, questions, options)
    }

    fun getTestStatistic(testID: Int): TestStatistic {
        return testStatisticProvider.getObject(testID) as TestStatistic
    }

    fun reloadTest(listener: EmitListener<Unit>) {
        runCoroutineWithEmitter(listener) {
            synchronizationService.sync(EmptyUpdateListener())
            // The emit happens only after sync returns, so the listener sees completion of the
            // whole synchronization.
            listener.onEmit(Unit)
        }
    }

    override fun incrementTurnsCount(testID: Int): Int {
        val testStatistic = testStatisticProvider.getOrCreate(testID)
        var currentTurn = testStatistic.currentTurn
        currentTurn++
        if (strictMode) {
            testStatistic.apply {
                setCurrentTurn(currentTurn)
                testStatisticProvider.addObject(this)
            }
        }
        return currentTurn
    }

    override fun startSession(testID: Int) {
        testStatisticProvider.getOrCreate(testID)?.run {
            // A nonzero startTime means a session already began, so repeated calls keep the first
            // start time.
            if (startTime != 0L) {
                return
            }
            startTime = timeHandler.getTime()
            testStatisticProvider.addObject(this)
        }
    }

    @Synchronized
    override fun endSessionOnce(
        save: Boolean,
        test: TestCommon,
        userAnswers: Map<Int, List<McqOptionItem>>,
        currentTurn: Int,
        listener: OnEndSessionListener
    ) {
        if (endedSession) {
            return
        }
        // The flag is set even when save is false, so a later call with save true still does
        // nothing.
        endedSession = true

        if (save) {
            endSession(test, userAnswers, currentTurn)
        }
        // The listener is notified whether or not results were saved, but only on the first call.
        listener.onEndSession()
    }

    override fun endSession(
        test: TestCommon,
        userAnswers: Map<Int, List<McqOptionItem>>,
        currentTurn: Int
    ) {
        val testStatistic = testStatisticProvider.getOrCreate(test.id).apply {
            addLastUserResults(test.questions, userAnswers)
            setCompleted(1)
            val percent = getLastTestCompletionScore(test) * test.scores
            setLastUserScores(percent)
            completeDate = timeHandler.getTime()

            // The best result is compared against a freshly fetched stored statistic, and a tie
            // also overwrites the best results.
            val prevUserScores = testStatisticProvider.getObject(test.id).userScores
            if (percent >= prevUserScores) {
                setUserResults(lastUserResults)
                setUserScores(percent)
            }

            // The stored turn is only ever raised, never lowered.
            if (this.currentTurn < currentTurn) {
                this.currentTurn = currentTurn
            }
        }

        val attTest: Test = testProvider.getObject(test.id)
        testStatistic.run {
            setChanged(true)
            isChecking = hasOpenQuestionAnswers()
            // Statistics are saved before updateLevelIsAvailable runs, because that check reads
            // userScores back through getOrCreate.
            testStatisticProvider.addObject(this)
        }

        updateIsNew(attTest)

        updateLevelIsAvailable(attTest.levelId)

        synchronizationService.sync(EmptyUpdateListener())
    }

    /**
     * Функция для определения, стал ли доступным уровень, следующий за уровнем с данным ID, и запись этого значения в БД
     *
     * @param levelId - ID уровня
     */
    private fun updateLevelIsAvailable(levelId: Int) {
        // The level counts as complete unless some test still has turns left and scores below its
        // pass threshold.
        var testsIsComplete = true
        val tests = testProvider.getListByLevelId(levelId)
        for (test in tests) {
            val testStatistic = testStatisticProvider.getOrCreate(test.id)
            val userScores = testStatistic.userScores.toFloat()
            val maxScores = (test.questionCount * test.scores).toFloat()
            // The global settings are merged with the test's own settings to pick the percentGood
            // threshold.
            val users = testSettingsProvider.getSettings().merge(test.testSettings)
            val percentGood = users.percentGood
            // A test with zero max scores, or with no turns left, never blocks the level. For
            // example, userScores 12 of max 20 is 60%; with percentGood 70 and currentTurn 1 of 3
            // turns, the level stays incomplete.
            if (maxScores != 0f &&
                testStatistic.currentTurn < test.turnsCount &&
                (userScores / maxScores * 100 < percentGood)
            ) {
                testsIsComplete = false
                break
            }
        }

        val list = testLevelProvider.listOrdered
        // The loop stops one short of the end, so the last level has no successor to update.
        for (i in 0 until list.size - 1) {
            if (list[i].id == levelId) {
                val nextTestLevel = list[i + 1]
                // Only a next level that is still unavailable gets written, so an already
                // available level is never locked again.
                if (!nextTestLevel.isAvailable) {
                    nextTestLevel.isAvailable = testsIsComplete
                    testLevelProvider.addObject(nextTestLevel)
                    return
                }
            }
        }
    }

    private fun updateIsNew(test: Test) {
        test.isNew = false
        testProvider.addObject(test)
    }
}
