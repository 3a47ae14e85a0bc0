/*
 * Opens program 1, routes to the older reviews list and waits for both of its rows to bind before
 * reading the texts shown. It then taps the first review's action button and checks that the
 * dialog it opens has the complaint entry.
 */
package com.elberex.learningprograms.screens.assessments_and_reviews

import com.elberex.TestApp
import com.elberex.learning_programs.R
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.learningRouter
import com.elberex.learningprograms.openLearningModule
import com.elberex.message_chat.waitFor
import com.elberex.tasks.currentScreen
import com.elberex.tasks.texts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** L16: the older reviews list shows a program's reviews with their marks and edits; a review's actions offer the complaint. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class AssessmentsAndReviewsScreenTest {

    @Test
    fun showsTheReviewsAndTheirActions() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/1")
        modules.learningRouter.navigate(LearningProgramsRouter.toOldReviewListScreen(1, true, true))
        val screen = { modules.currentScreen as? AssessmentsAndReviewsScreen }
        // The list fills only after its data arrives, so the screen is looked up again on each
        // poll. Reading the texts before both rows exist would miss some of them.
        waitFor { screen()?.view?.recyclerView?.adapter?.itemCount == 2 }
        val shown = texts(screen()!!.view.root)
        assertTrue(shown.toString(), shown.containsAll(listOf("great", "good", "Good, the quiz could be longer.")))
        // Only the prefix of the edited label is fixed and the rest varies, so it is matched by
        // its start alone.
        assertTrue(shown.toString(), shown.any { it.startsWith("Edited, ") })

        screen()!!.view.recyclerView.getChildAt(0).findViewById<android.view.View>(R.id.actions).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.complain) != null)
    }
}
