/*
 * Checks how the learning module's router builds its screen stack. A plain open shows the
 * catalogue. A link to a program inside a track stacks catalogue, track and program, and backing
 * out walks down that stack. A link to a comment shows that comment and not the newest ones.
 * Opening program details by id leaves an entry marked "learning_program".
 */
package com.elberex.learningprograms

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.screens.comments.ProgramCommentsScreen
import com.elberex.learningprograms.screens.details.LearningProgramDetailsScreen
import com.elberex.learningprograms.screens.details_trajectory.TrajectoryDetailsScreen
import com.elberex.learningprograms.screens.learning_items_list.LearningItemsListScreen
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L1: the learning module opens on its catalogue; a link builds the stack below what it names. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LearningProgramsRouterTest {

    @Test
    fun opensOnTheCatalogue() {
        assertTrue(openLearningModule().currentScreen is LearningItemsListScreen)
    }

    /** L1, L2: a program of a track: catalogue, track, program; back goes to the track, then the catalogue. */
    @Test
    fun aLinkToAProgramOfATrackStacksTheTrackBelowIt() {
        // The link names both the track and the program, so the router stacks the catalogue and
        // the track beneath the program.
        val modules = openLearningModule("elberex://app/learning_items/102/track/10/program/2")
        assertTrue(modules.currentScreen is LearningProgramDetailsScreen)
        // backToTrack() returns to the track screen below the program; a plain back from there
        // returns to the catalogue.
        modules.learningRouter.backToTrack()
        idle()
        assertTrue(modules.currentScreen is TrajectoryDetailsScreen)
        modules.learningRouter.back()
        idle()
        assertTrue(modules.currentScreen is LearningItemsListScreen)
    }

    /** L2: a link naming a comment opens the program's comments with that one shown, not the newest. */
    @Test
    fun aLinkToACommentShowsIt() {
        // The setUp block runs before the app starts, so the 21 extra comments are in the server
        // store when the program's comments are loaded.
        val modules = openLearningModule("elberex://app/learning_items/102/program/1/comments/1") {
            (10..30).forEach { n ->
                (BaseApp.getApplication() as TestApp).server.store.add("lp_comments", JsonObject().apply {
                    addProperty("learning_item_id", "learning_programs_1"); addProperty("id", n); addProperty("text", "comment $n")
                    // Each comment is one second newer than the one before, so comment 30 is the
                    // newest.
                    addProperty("created_at", 1713000000 + n)
                })
            }
        }
        val shown = texts((modules.currentScreen as ProgramCommentsScreen).view.root)
        // The linked comment's text must be on screen and the newest comment must not, so the list
        // is placed at the linked comment.
        assertTrue(shown.toString(), "Very useful start." in shown)
        assertFalse("comment 30" in shown)
    }

    @Test
    fun startLearnProgramDetailsScreenOpensTheProgramWithItsMark() {
        val modules = openLearningModule()
        modules.learningRouter.startLearnProgramDetailsScreen(LEARNING_MODULE_ID, 1)
        idle()
        assertTrue(modules.currentScreen is LearningProgramDetailsScreen)
        // The router's stack must hold an entry marked "learning_program" after the details screen
        // opens.
        assertEquals("learning_program", modules.learningRouter.router.findEntryByMark("learning_program")?.mark)
    }
}
