package com.elberex.learningprograms.screens.interactions.video

import android.os.Looper
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.learningRouter
import com.elberex.learningprograms.openLearningModule
import com.elberex.learningprograms.screens.details.LearningProgramDetailsScreen
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** L10: an interaction's clip plays to its end, is recorded as completed, and "continue" goes back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ProgramMaterialInteractionVideoScreenTest {

    @Test
    fun playsTheClipAndRecordsIt() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/1")
        modules.learningRouter.startMaterialInteractionVideo(112, 1121, null)
        idle()
        repeat(16) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        val passes = BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)
            .getInteractionsByMaterialId(112)
        assertEquals(listOf("completed"), passes.map { it.status })
        assertTrue("watched the 6 s clip: ${passes.single().watchedTime}", passes.single().watchedTime in 5000L..7000L)

        ShadowDialog.getLatestDialog().findViewById<android.view.View>(com.elberex.learning_programs.R.id.continue_training).performClick()
        idle()
        assertTrue(modules.currentScreen is LearningProgramDetailsScreen)
    }
}
