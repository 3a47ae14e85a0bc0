/*
 * Both tests first open a deep link so the item is stored. They then route to the more-about
 * screen with an item id and a type string: "trajectory" for a track, "learning_programs" for a
 * program. The screen sets its dialog after it opens, so each test polls with waitFor until the
 * dialog field is non-null. The dialog's texts are read from its window's decor view, not from the
 * screen's root.
 */
package com.elberex.learningprograms.screens.more_about_screen

import com.elberex.TestApp
import com.elberex.learningprograms.LEARNING_MODULE_ID
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.learningRouter
import com.elberex.learningprograms.openLearningModule
import com.elberex.learningprograms.screens.reviews.review_list.ReviewListScreen
import com.elberex.learningprograms.tap
import com.elberex.message_chat.waitFor
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L7: "more about" a track shows the stored item's description and tags in a sheet; closing it closes the screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MoreAboutScreenTest {

    @Test
    fun showsTheItemAndClosesWithTheSheet() {
        val modules = openLearningModule("elberex://app/learning_items/102/track/10")
        modules.learningRouter.navigate(LearningProgramsRouter.toMoreAboutScreen(LEARNING_MODULE_ID, 10, "trajectory"))
        // The as? cast keeps polling while another screen is still current, instead of throwing.
        waitFor { (modules.currentScreen as? MoreAboutScreen)?.dialog != null }
        val screen = modules.currentScreen as MoreAboutScreen
        val dialog = screen.dialog!!
        assertTrue(dialog.isShowing)
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("Sales track", "About Sales track.", "Advanced")))
        // The sheet is dismissed directly and the looper idled, which checks that the screen
        // leaves the top once its dialog closes.
        dialog.dismiss()
        idle()
        assertTrue(modules.currentScreen !is MoreAboutScreen)
    }

    /** L16: "N ratings" of a program hands over to its review list, and the sheet closes as it does. */
    @Test
    fun ratingsOpenTheReviewListAndTheSheetCloses() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/1")
        modules.learningRouter.navigate(LearningProgramsRouter.toMoreAboutScreen(LEARNING_MODULE_ID, 1, "learning_programs"))
        waitFor { (modules.currentScreen as? MoreAboutScreen)?.dialog != null }
        val dialog = (modules.currentScreen as MoreAboutScreen).dialog!!
        // The ratings text is tapped inside the dialog. The new current screen and the closed
        // dialog are both checked straight after, with no idling.
        tap(dialog.window!!.decorView, "6 ratings")
        assertTrue(modules.currentScreen is ReviewListScreen)
        assertFalse(dialog.isShowing)
    }
}
