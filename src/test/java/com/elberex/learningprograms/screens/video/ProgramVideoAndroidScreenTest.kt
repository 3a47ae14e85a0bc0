package com.elberex.learningprograms.screens.video

import android.os.Looper
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.learningRouter
import com.elberex.learningprograms.openLearningModule
import com.elberex.learningprograms.screens.interactions.video.ProgramMaterialInteractionVideoScreen
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** L9: a program's video plays, stops at its interaction's pop-up, and stores where it was and the time watched. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ProgramVideoAndroidScreenTest {
    private val provider get() = BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)

    private fun play(seconds: Long) = repeat((seconds * 2).toInt()) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun playsToItsInteractionAndStoresTheTimeWatched() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/1")
        modules.learningRouter.startMaterialVideoScreen(1, 112, null)
        idle()
        val screen = modules.currentScreen as ProgramVideoAndroidScreen
        play(6)
        // the clip's pop-up at 4 s: watch it
        val popup = ShadowDialog.getLatestDialog()
        popup.findViewById<android.view.View>(com.elberex.learning_programs.R.id.watch).performClick()
        idle()
        assertTrue(modules.currentScreen is ProgramMaterialInteractionVideoScreen)
        val position = runBlocking { screen.interactor.getLastWatchMoment(112) }
        assertTrue("kept where it stopped: $position", position in 4000L..6000L)
        val statistic = provider.getStatistic(112)!!
        assertTrue("the part watched: ${statistic.percent}", statistic.percent in 30..50)
        assertEquals("the fix rating pays only a full watch", 0, statistic.points)
    }

    /** What a watch is worth, what is stored of it, and which material comes next. */
    @Test
    fun storesWholeSecondsAndFindsTheNextVideo() = runBlocking {
        openLearningModule("elberex://app/learning_items/102/program/1")
        val interactor = ProgramVideoInteractor()
        interactor.updateMaterial(112, 999, 12000)
        assertNull("under a second is not stored", provider.getStatistic(112))
        interactor.updateMaterial(112, 15000, 12000)
        assertEquals(100, provider.getStatistic(112)!!.percent)
        interactor.setLastWatchMoment(112, 12750)
        assertEquals(12000, interactor.getLastWatchMoment(112))
        // after the video comes the test: no next video
        assertNull(interactor.getNextVideoId(1, 112))
        assertEquals(112, interactor.getNextVideoId(1, 111))
    }
}
