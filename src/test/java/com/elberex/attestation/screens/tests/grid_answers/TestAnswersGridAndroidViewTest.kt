/*
 * Robolectric tests cover test 201's results grid in the evaluations module. setUp stores a
 * statistic for turn 2 holding the best attempt's three results: two choice answers and a
 * reviewer-scored open answer. The tests change that stored statistic, by re-adding it, before
 * calling `open`, which routes to the grid for either the best or the last attempt. The checks
 * cover a question cell opening the answers screen at that question, the empty last attempt, an
 * unanswered question, and whether "Try again" appears.
 */
package com.elberex.attestation.screens.tests.grid_answers

import com.elberex.TestApp
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.EVALUATIONS_MODULE_ID
import com.elberex.attestation.data.db.test_statistic.TestStatistic
import com.elberex.attestation.data.db.test_statistic.TestUserResult
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.instance
import com.elberex.attestation.openModule
import com.elberex.attestation.screens.tests.answers.TestAnswersScreen
import com.elberex.attestation.screens.tests.process.AttestationScreen
import com.elberex.attestation.tap
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** AT2: a test's results grid, of the best or the last attempt: a cell opens the question, "try again" while turns are left. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, qualifiers = "w360dp-h1600dp")
class TestAnswersGridAndroidViewTest {
    private lateinit var modules: ModuleManager

    private val router get() = (modules.router.currentItem as ScreenModule<*, *>).router as AttestationAndroidRouter

    @Before
    fun setUp() {
        modules = openModule(EVALUATIONS_MODULE_ID)
        // the best attempt: both choice questions right, the open answer scored by a reviewer; the last: no answers
        instance<TestStatisticProvider>().addObject(TestStatistic(201).apply {
            // At turn 2 the grid offers "Try again"; the test that raises this to 3 expects the
            // button to be gone.
            currentTurn = 2
            userScores = 6
            setUserResults(listOf(
                TestUserResult(2011, listOf(1)), TestUserResult(2012, listOf(4, 5)),
                TestUserResult(2013, null, "I leave", "Well done", "success", 2)
            ))
        })
    }

    private fun open(best: Boolean): TestAnswersGridScreen {
        // `best` = true shows the stored best attempt, and false shows the last one.
        router.startTestResults(201, best)
        idle()
        return modules.currentScreen as TestAnswersGridScreen
    }

    @Test
    fun showsTheBestAttemptAndOpensAQuestion() {
        val grid = open(best = true)
        val shown = texts(grid.view.root)
        assertTrue(shown.containsAll(listOf("Correct", "Correct, +2", "Try again", "Exit")))
        tap(grid.view.root, "Correct, +2")
        val answers = modules.currentScreen as TestAnswersScreen
        // "3 / 3" shows that the tapped cell opened the third question rather than the first.
        assertTrue(texts(answers.view.root).containsAll(listOf("3 / 3", "I leave", "Well done")))
    }

    @Test
    fun showsTheLastAttemptAndNoTryAgainWithoutTurns() {
        instance<TestStatisticProvider>().run { addObject(getObject(201).apply { currentTurn = 3 }) }
        val shown = texts(open(best = false).view.root)
        // The last attempt has no answers, so no cell may start with "Correct".
        assertEquals(0, shown.count { it.startsWith("Correct") })
        assertFalse(shown.contains("Try again"))
    }

    @Test
    fun reviewsAnUnansweredQuestionAsNotAnswered() {
        // The stored results are reduced to one question with null answers, to check how an
        // unanswered question is reviewed.
        instance<TestStatisticProvider>().run { addObject(getObject(201).apply { setUserResults(listOf(TestUserResult(2011, null))) }) }
        tap(open(best = true).view.root, "No answer")
        val review = texts((modules.currentScreen as TestAnswersScreen).view.root)
        // The list of texts is the failure message, so a failed run shows what the screen actually
        // rendered.
        assertTrue(review.toString(), "No answer" in review && "Wrong" !in review)
    }

    @Test
    fun triesAgain() {
        tap(open(best = true).view.root, "Try again")
        assertTrue(modules.currentScreen is AttestationScreen)
    }
}
