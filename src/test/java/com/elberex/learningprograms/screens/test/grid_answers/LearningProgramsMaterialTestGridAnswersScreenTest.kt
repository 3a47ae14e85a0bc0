/*
 * Three tests around a test material's results grid. The first two store an offline statistic for
 * material 113, attempt 1, in the compound provider and then open the grid through the router.
 * They read the presenter's single question group, whose items are Result cells in the order of
 * the stored results. The third calls the grid interactor's contentLoaded directly and switches
 * Robolectric's connectivity off, showing that the answer depends on the network.
 */
package com.elberex.learningprograms.screens.test.grid_answers

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.elberex.TestApp
import com.elberex.certification.data.answers.Result
import com.elberex.certification.data.answers.ToggleAnswer
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgramTestUserResult
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestQuestion
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestQuestionOption
import com.elberex.learningprograms.learningRouter
import com.elberex.learningprograms.openLearningModule
import com.elberex.learningprograms.screens.test.answers.LearningProgramsMaterialTestAnswersScreen
import com.elberex.learningprograms.screens.test.process.ProgramMaterialTestScreen
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** L12: a test's results grid: a cell a question with its points, "try again" while attempts are left, a cell's answers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LearningProgramsMaterialTestGridAnswersScreenTest {
    /**
     * This is a getter, not a stored value, so the provider is looked up from the application's
     * assembly on each access, after the test has opened its module.
     */
    private val provider get() = BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)

    @Test
    fun showsTheBestAttemptAndTriesAgain() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/1")
        // The three results cover the three cell states: a completed answer worth 2 points, a
        // failed answer, and a question with no answer.
        provider.addMaterialStatistic(ProgramMaterialOfflineStatistic().apply {
            id = 113; type = "test"; attempt = 1; status = "failure"
            results = arrayListOf(
                LearningProgramTestUserResult(11301, listOf(1), status = "completed", scores = 2),
                LearningProgramTestUserResult(11302, listOf(5), status = "failure"),
                LearningProgramTestUserResult(11303),
            )
        })
        // The statistic is stored before the grid opens, and the cells checked below come from it.
        modules.learningRouter.startMaterialTestAnswersGridScreen(113, 1, true)
        idle()
        val grid = modules.currentScreen as LearningProgramsMaterialTestGridAnswersScreen
        // single() asserts there is exactly one question group, and each item is cast to Result,
        // so any other item type fails here.
        val cells = grid.presenter.questions.single().items.map { it as Result }
        assertEquals(listOf(Result.Status.CORRECT, Result.Status.WRONG, Result.Status.NOT_ANSWERED), cells.map { it.status })
        // "calc" rating: the points of a right answer, none for the others
        assertEquals(listOf(2, null, null), cells.map { it.score })
        // The try-again view is found by its layout id and checked by its text. It shows because
        // this failed attempt 1 still has attempts left.
        val again = grid.view.root.findViewById<View>(com.elberex.learning_programs.R.id.custom_check_layout)
        assertTrue(texts(again).contains("Try again"))

        // Calling the presenter directly skips the click, and after idling the test screen has
        // replaced the grid.
        grid.presenter.onAgainClick()
        idle()
        assertTrue(modules.currentScreen is ProgramMaterialTestScreen)
    }

    /** A cell opens the answers at its question: the user's picks on the question's options. */
    @Test
    fun aCellOpensTheAnswersAtItsQuestion() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/1")
        provider.addMaterialStatistic(ProgramMaterialOfflineStatistic().apply {
            id = 113; type = "test"; attempt = 1; status = "failure"
            // Only two results here. The second question's picks are option ids 3 and 5, which the
            // answers screen must show as selected.
            results = arrayListOf(LearningProgramTestUserResult(11301, listOf(1)), LearningProgramTestUserResult(11302, listOf(3, 5)))
        })
        modules.learningRouter.startMaterialTestAnswersGridScreen(113, 1, true)
        idle()
        val grid = modules.currentScreen as LearningProgramsMaterialTestGridAnswersScreen
        // The second cell is selected through the view's callback, with its index 1.
        grid.view.onSelect(grid.presenter.questions.single().items[1], 1, true)
        idle()
        val answers = modules.currentScreen as LearningProgramsMaterialTestAnswersScreen
        // currentPosition 1 shows the answers screen opened at the selected cell's question, not
        // at the first one.
        assertEquals(1, answers.presenter.currentPosition)
        val question = answers.presenter.questions[1]
        assertEquals("Which of these are company values?", question.title)
        // Only the selected toggle answers are compared, by id and in order.
        assertEquals(listOf(3, 5), question.items.filterIsInstance<ToggleAnswer>().filter { it.isSelected }.map { it.id })
        assertTrue(texts(answers.view.root).containsAll(listOf("Welcome quiz", "Which of these are company values?", "Care", "Wrong")))
    }

    /** Offline, a test's pictures count only once downloaded; online, or without pictures, it is loaded. */
    @Test
    fun offlineATestNeedsItsPicturesDownloaded() {
        openLearningModule("elberex://app/learning_items/102/program/1")
        // The interactor comes from the same assembly, resolved after the module is open.
        val interactor = BaseApp.getApplication().assembly.getInstance(LearningProgramsMaterialTestGridAnswersInteractor::class.java)
        val material = provider.getMaterialByIds(113).first()
        // Material 113 as stored has no picture questions, so it counts as loaded.
        assertTrue(interactor.contentLoaded(material))
        val withPicture = material.apply {
            hasImageQuestion = true
            questions = listOf(ProgramMaterialTestQuestion().apply {
                options = arrayListOf(ProgramMaterialTestQuestionOption(1, imageAnswer = Image("http://127.0.0.1:1/a.png"), isCorrect = true))
            })
        }
        // With a picture answer but the network still up, the material counts as loaded even
        // though the picture was never downloaded.
        assertTrue(interactor.contentLoaded(withPicture))
        // A null active network makes Robolectric's ConnectivityManager report the device offline,
        // and the undownloaded picture then makes contentLoaded false.
        shadowOf(BaseApp.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertFalse(interactor.contentLoaded(withPicture))
    }

    /**
     * Delegates to the shared helper so that texts can be read from any view in this class.
     */
    private fun texts(view: View): List<String> = com.elberex.tasks.texts(view)
}
