package com.elberex.learningprograms

import com.elberex.TestApp
import com.elberex.learningprograms.screens.details.LearningProgramDetailsScreen
import com.elberex.learningprograms.screens.details_trajectory.TrajectoryDetailsScreen
import com.elberex.learningprograms.screens.learning_items_list.LearningItemsListScreen
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import org.junit.Assert.assertEquals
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
        val modules = openLearningModule("elberex://app/learning_items/102/track/10/program/2")
        assertTrue(modules.currentScreen is LearningProgramDetailsScreen)
        modules.learningRouter.backToTrack()
        idle()
        assertTrue(modules.currentScreen is TrajectoryDetailsScreen)
        modules.learningRouter.back()
        idle()
        assertTrue(modules.currentScreen is LearningItemsListScreen)
    }

    @Test
    fun startLearnProgramDetailsScreenOpensTheProgramWithItsMark() {
        val modules = openLearningModule()
        modules.learningRouter.startLearnProgramDetailsScreen(LEARNING_MODULE_ID, 1)
        idle()
        assertTrue(modules.currentScreen is LearningProgramDetailsScreen)
        assertEquals("learning_program", modules.learningRouter.router.findEntryByMark("learning_program")?.mark)
    }
}
