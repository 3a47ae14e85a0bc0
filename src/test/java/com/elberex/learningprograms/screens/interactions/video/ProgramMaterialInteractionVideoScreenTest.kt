/*
 * Exercises the interactions of video material 112 in program 1 by calling router methods
 * directly, then reads the stored results back through the compound provider. The first case plays
 * a clip by advancing the main looper in steps and checks its watched time and status. The second
 * opens the interaction list and answers a question correctly. The third answers wrongly from the
 * pop-up route and checks the callback's value and the list's "Done" marker.
 */
package com.elberex.learningprograms.screens.interactions.video

import android.os.Looper
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.learningRouter
import com.elberex.learningprograms.openLearningModule
import com.elberex.learningprograms.screens.details.LearningProgramDetailsScreen
import com.elberex.learningprograms.screens.interactions.ListInteractionsScreen
import com.elberex.learningprograms.screens.interactions.mcq.ProgramMaterialInteractionMcqAndroidScreen
import com.elberex.learningprograms.screens.video.ProgramVideoAndroidScreen
import com.elberex.learningprograms.tap
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * L10: an interaction's clip plays to its end, is recorded as completed, and "continue" goes back;
 * the video's interaction list, and a question answered on the test question screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ProgramMaterialInteractionVideoScreenTest {
    /**
     * This is a getter, so the provider is fetched from the assembly on each use, after the module
     * has been opened.
     */
    private val provider get() = BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)

    @Test
    fun playsTheClipAndRecordsIt() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/1")
        // Opens interaction 1121 of material 112 straight from the router, without going through
        // the video screen.
        modules.learningRouter.startMaterialInteractionVideo(112, 1121, null)
        idle()
        // Sixteen rounds of 500 ms give 8 s of looper time, past the end of the 6 s clip. The
        // short real sleep lets work off the main thread catch up between rounds.
        repeat(16) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        val passes = provider.getInteractionsByMaterialId(112)
        assertEquals(listOf("completed"), passes.map { it.status })
        // The watched time is stored in milliseconds; the range of 5000 to 7000 allows for the
        // stepped clock around the 6 s length.
        assertTrue("watched the 6 s clip: ${passes.single().watchedTime}", passes.single().watchedTime in 5000L..7000L)

        // The end dialog's continue button returns to the program page.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(com.elberex.learning_programs.R.id.continue_training).performClick()
        idle()
        assertTrue(modules.currentScreen is LearningProgramDetailsScreen)
    }

    /** The video's menu lists its interactions; one answered from the list is stored with its points, and the video opens anew. */
    @Test
    fun listsTheInteractionsAndAnswersOne() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/1")
        modules.learningRouter.startMaterialListInteraction(112, 1, null)
        idle()
        val list = modules.currentScreen as ListInteractionsScreen
        // Each row shows the interaction's name and its kind, and for questions and drag and drop,
        // the points the answer is worth.
        assertTrue(texts(list.view.root).containsAll(listOf("A word from the CEO", "Video", "Our first value", "Question · 2 points for the answer", "Your first day", "Drag and drop · 3 points for the answer")))

        tap(list.view.root, "Your first day")
        val question = modules.currentScreen as ProgramMaterialInteractionMcqAndroidScreen
        // Two options are chosen before Finish, and the dialog reports "Correct", so the right
        // answer needs both.
        tap(question.view.root, "Meeting your mentor")
        tap(question.view.root, "Getting your badge")
        tap(question.view.root, "Finish")
        val result = ShadowDialog.getLatestDialog()
        assertTrue(texts(result.window!!.decorView).contains("Correct"))
        result.findViewById<android.view.View>(com.elberex.learning_programs.R.id.continue_training).performClick()
        // Continuing after a question reached from the list opens the video itself, not the
        // program page.
        assertTrue(modules.currentScreen is ProgramVideoAndroidScreen)
        // One stored pass, completed and worth the 3 points the list showed for this interaction.
        assertEquals(listOf("completed" to 3), provider.getInteractionsByMaterialId(112).map { it.status to it.points })
    }

    /** A wrong answer from the video's pop-up is a failure with no points, the video goes on, and the list shows it answered. */
    @Test
    fun aWrongAnswerFailsAndShowsAnswered() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/1")
        // This stays null unless the router calls the callback, so the later check for false shows
        // that it was called.
        var needChange: Boolean? = null
        modules.learningRouter.startMaterialInteractionMcq(112, 1122, false) { needChange = it }
        idle()
        val question = modules.currentScreen as ProgramMaterialInteractionMcqAndroidScreen
        assertTrue(texts(question.view.root).containsAll(listOf("Our first value", "Which value did the CEO name first?", "Openness")))
        tap(question.view.root, "Speed")
        tap(question.view.root, "Finish")
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(com.elberex.learning_programs.R.id.continue_training).performClick()
        idle()
        // A wrong answer is still stored, as a failure with 0 points.
        assertEquals(listOf("failure" to 0), provider.getInteractionsByMaterialId(112).map { it.status to it.points })
        assertEquals(false, needChange)
        // Continuing from the pop-up route leads back to the program page rather than to a video
        // screen.
        assertTrue(modules.currentScreen is LearningProgramDetailsScreen)

        modules.learningRouter.startMaterialListInteraction(112, 1, null)
        idle()
        // Opened again, the list marks the question as answered even though the answer failed.
        assertTrue(texts(modules.currentScreen!!.view.root).contains("Question · 2 points for the answer · Done"))
    }
}
