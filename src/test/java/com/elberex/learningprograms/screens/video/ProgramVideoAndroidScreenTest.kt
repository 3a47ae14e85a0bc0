/*
 * The first test plays a real video screen. It waits for the player to report a duration, feeds
 * progress ticks to the presenter until the interaction pop-up shows, follows the pop-up and reads
 * the stored statistic. The second test calls ProgramVideoInteractor directly for stored percent,
 * last position and the next video in program 1. The PacedAudioTrack shadow in the config applies
 * to the whole class.
 */
package com.elberex.learningprograms.screens.video

import android.os.Looper
import com.elberex.PacedAudioTrack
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

/** L9: a program's video plays, stops at its interaction's pop-up, and stores where it was and the time watched. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, shadows = [PacedAudioTrack::class])
class ProgramVideoAndroidScreenTest {
    /**
     * Looked up from the assembly on each access, after the module is open.
     */
    private val provider get() = BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)

    /**
     * The player's track moves with the device's clock, as in the start command (Robolectric's own
     * audio track would play it whole as soon as it is loaded, and the screen would close at its
     * end); the player is held and its bar's ticks are given to the presenter every half second,
     * as the bar gives them.
     */
    @Test
    fun playsToItsInteractionAndStoresTheTimeWatched() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/1")
        // Opens material 112 of program 1.
        modules.learningRouter.startMaterialVideoScreen(1, 112, null)
        val screen = modules.currentScreen as ProgramVideoAndroidScreen
        // Up to 300 rounds of 20 ms, about six seconds in all. Each round pauses the player and
        // runs the main looper until the player reports a duration.
        repeat(300) {
            if (screen.view.durationMs > 0) return@repeat
            screen.view.pause()
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The track is 12000 ms long. Ticks go in 500 ms steps up to 6000, but only while no
        // dialog is showing, so they stop at the pop-up.
        assertEquals("the stand-in's track", 12000, screen.view.durationMs)
        (500L..6000L step 500).forEach { if (ShadowDialog.getLatestDialog() == null) screen.presenter.onProgressChanged(it) }
        // the clip's pop-up at 4 s: watch it
        val popup = ShadowDialog.getLatestDialog()
        // Choosing to watch the pop-up opens the interaction screen, and up to ten idle passes
        // wait for it.
        popup.findViewById<android.view.View>(com.elberex.learning_programs.R.id.watch).performClick()
        repeat(10) { if (modules.currentScreen !is ProgramMaterialInteractionVideoScreen) idle() }
        assertTrue(modules.currentScreen is ProgramMaterialInteractionVideoScreen)
        val statistic = provider.getStatistic(112)!!
        // The 4000 ms watched before the pop-up are a third of 12000, stored as 33.
        assertEquals("the part watched", 33, statistic.percent)
        assertEquals("the fix rating pays only a full watch", 0, statistic.points)
    }

    /** What a watch is worth, what is stored of it, and which material comes next. */
    @Test
    fun storesWholeSecondsAndFindsTheNextVideo() = runBlocking {
        openLearningModule("elberex://app/learning_items/102/program/1")
        // A directly built interactor, called inside runBlocking.
        val interactor = ProgramVideoInteractor()
        // 999 ms watched against a 12000 ms track stores nothing. 15000 ms against the same track
        // is capped at 100 percent.
        interactor.updateMaterial(112, 999, 12000)
        assertNull("under a second is not stored", provider.getStatistic(112))
        interactor.updateMaterial(112, 15000, 12000)
        assertEquals(100, provider.getStatistic(112)!!.percent)
        // 12750 is read back as 12000, keeping whole seconds and dropping the 750 ms.
        interactor.setLastWatchMoment(112, 12750)
        assertEquals(12000, interactor.getLastWatchMoment(112))
        // after the video comes the test: no next video
        assertNull(interactor.getNextVideoId(1, 112))
        // Material 112 follows 111 in program 1, so the next video after 111 is 112.
        assertEquals(112, interactor.getNextVideoId(1, 111))
    }
}
