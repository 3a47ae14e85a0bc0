/*
 * Opens track 10 by its link and checks its title, numbered nodes and progress. It then waits for
 * the separately loaded next node and taps "Continue learning", which must open a program page.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.TestApp
import com.elberex.learningprograms.openLearningModule
import com.elberex.learningprograms.screens.details.LearningProgramDetailsScreen
import com.elberex.learningprograms.tap
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L6: a track shows its header, progress and nodes; "continue" opens the node the server names next. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class TrajectoryDetailsScreenTest {

    @Test
    fun showsTheTrackAndContinuesWithItsNextNode() {
        val modules = openLearningModule("elberex://app/learning_items/102/track/10")
        val root = (modules.currentScreen as TrajectoryDetailsScreen).root
        assertTrue(texts(root).containsAll(listOf("Sales track", "1. Product overview", "2. Negotiation basics", "50%")))
        // the next node comes in its own request
        repeat(10) { if ("Continue learning" !in texts(root)) idle() }
        tap(root, "Continue learning")
        assertTrue(modules.currentScreen is LearningProgramDetailsScreen)
    }
}
