/*
 * Rates a program through its details presenter, which leads to the edit screen. The test fills
 * the review field, presses the mark button and idles until the review list is current. The list
 * is read twice: once as visible texts, and once through the recycler adapter, whose first item is
 * the head model with the count, the user-commented flag and the per-mark allocation.
 */
package com.elberex.learningprograms.screens.reviews.review_list

import android.widget.EditText
import com.elberex.TestApp
import com.elberex.learning_programs.R
import com.elberex.learningprograms.data.models.ReviewHeadModel
import com.elberex.learningprograms.openLearningModule
import com.elberex.learningprograms.screens.details.LearningProgramDetailsScreen
import com.elberex.learningprograms.screens.reviews.review_edit.EditReviewScreen
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** L16: a review written on a program's page goes to the server and shows first in its review list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ReviewListScreenTest {

    @Test
    fun writesAReviewAndSeesItInTheList() {
        val modules = openLearningModule("elberex://app/learning_items/102/program/1")
        (modules.currentScreen as LearningProgramDetailsScreen).presenter.onRatingChanged(4f)
        // A rating of 4 is given, and once queued work runs the edit screen is current.
        idle()
        val edit = modules.currentScreen as EditReviewScreen
        edit.root.findViewById<EditText>(R.id.review_input).setText("Clear and short")
        edit.root.findViewById<android.view.View>(R.id.mark_button).performClick()
        // Several idle passes let the chained asynchronous steps of sending the review and showing
        // the list finish.
        repeat(3) { idle() }

        val list = modules.currentScreen as ReviewListScreen
        val shown = texts(list.root)
        assertTrue(shown.toString(), shown.contains("Clear and short"))
        // Only the year suffix is checked, so the test does not depend on the day it runs.
        assertTrue("dates are the server's seconds", shown.any { it.endsWith(java.time.Year.now().toString()) })
        val adapter = list.root.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list).adapter as ReviewListAdapter
        val head = adapter.data.first() as ReviewHeadModel
        assertEquals(3, head.count)
        assertTrue("the user's own review can be changed", head.isUserCommented)
        // The five slot counts sum to the count of 3, with two reviews in the fourth slot and one
        // in the fifth.
        assertEquals(listOf(0, 0, 0, 2, 1), head.allocation.map { it.count })
    }
}
