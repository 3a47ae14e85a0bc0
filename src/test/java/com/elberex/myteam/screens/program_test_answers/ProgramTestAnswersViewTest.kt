/*
 * Opens the results of test 501 for member 12, waits with idle(), and checks that the shown texts
 * include the title, best percent, status, attempt count, time and each answer with its
 * correctness label.
 */
package com.elberex.myteam.screens.program_test_answers

import com.elberex.TestApp
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.open
import com.elberex.myteam.openTeamAs
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** M11: a member's results of a test: best percent, status, attempts, time and answers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ProgramTestAnswersViewTest {

    @Test
    fun showsTheMembersTestResults() {
        // open returns a general screen; the cast gives access to the results view.
        val screen = openTeamAs("dan").open(MyTeamAndroidRouter.toTestAnswersScreen(501, 12, 11)) as ProgramTestAnswersScreen
        idle()
        val shown = texts(screen.view.root)
        assertTrue(shown.toString(), shown.containsAll(listOf("Product quiz", "80%", "Passed", "2/3", "12:34", "Which product is the newest?", "Correct", "Not correct")))
    }
}
