/*
 * Opens answers from the task history through their links and reads what the details screen shows.
 * Answer 901 was sent back with a review, so its screen shows the review and a Complete again
 * button that opens the process screen on that attempt. Answer 902 was accepted, so its screen
 * shows its points and no such button. The last test edits answer 902 in the stub server's store
 * before opening it, so that the screen shows it as not yet reviewed.
 */
package com.elberex.tasks.screens.history_task_detalization

import android.view.View
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.stubserver.int
import com.elberex.tasks.R
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.openTasksModule
import com.elberex.tasks.screens.process.TaskProcessScreen
import com.elberex.tasks.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** T8: a submitted answer: its review, the answers by field with their comments, "complete again". */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class HistoryTaskDetailsPresenterTest {

    @Test
    fun showsTheReviewAndReworksTheAnswer() {
        val moduleManager = openTasksModule()
        moduleManager.forward("elberex://app/tasks/105/history/901")
        idle()
        val screen = moduleManager.currentScreen as HistoryTaskDetailsScreen
        val shown = texts(screen.view.root)
        // The shown list is the assertion's message, so a failure prints everything the screen
        // showed.
        assertTrue(shown.toString(), shown.containsAll(listOf("Needs improvement", "Ben Stone", "What did you find?", "Some shelves are empty", "Which shelves?")))
        val again = screen.view.root.findViewById<View>(R.id.complete_again_button)
        assertEquals(View.VISIBLE, again.visibility)

        again.performClick()
        idle()
        val process = moduleManager.currentScreen as TaskProcessScreen
        // The attempt id passed on is the answer's own id, so the process screen reworks answer
        // 901.
        assertEquals(901, (process.arguments as TaskProcessScreen.Arguments).attemptId)
    }

    @Test
    fun offersNoReworkOfAnAcceptedAnswer() {
        val moduleManager = openTasksModule()
        moduleManager.forward("elberex://app/tasks/105/history/902")
        idle()
        val screen = moduleManager.currentScreen as HistoryTaskDetailsScreen
        assertEquals(View.GONE, screen.view.root.findViewById<View>(R.id.complete_again_button).visibility)
        // Accepted answer 902 shows its score in points.
        assertTrue(texts(screen.view.root).contains("8 points"))
    }

    @Test
    fun showsNoReviewOfAnAnswerNotReviewedYet() {
        val moduleManager = openTasksModule()
        // as the data file keeps an answer still under check: its comment empty, no reviewer
        (BaseApp.getApplication() as TestApp).server.store.list("task_answers").first { it.int("id") == 902 }
            .apply { addProperty("comment", ""); remove("reviewer"); remove("review_date") }
        moduleManager.forward("elberex://app/tasks/105/history/902")
        idle()
        val shown = texts((moduleManager.currentScreen as HistoryTaskDetailsScreen).view.root)
        // Without a reviewer or a review date, the screen writes no placeholder reviewer and no
        // date taken from a zero timestamp, which would read 1970.
        assertTrue(shown.toString(), shown.none { it.startsWith("Deleted user") || it.contains("1970") })
    }
}
