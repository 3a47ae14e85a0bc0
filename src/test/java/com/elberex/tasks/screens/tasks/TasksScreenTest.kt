/*
 * Opens the tasks module under Robolectric and takes the screen of the pager's first tab. It
 * checks which texts that screen's view tree shows, and that a category heading comes before its
 * task.
 */
package com.elberex.tasks.screens.tasks

import com.elberex.TestApp
import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.tasks.currentScreen
import com.elberex.tasks.openTasksModule
import com.elberex.tasks.texts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** T2: the available tasks under their categories, with the "needs improvement" card. */
@RunWith(RobolectricTestRunner::class)
// A tall screen, so that the list lays out every row (Robolectric lays out only the visible ones).
@Config(application = TestApp::class, qualifiers = "w360dp-h1600dp")
class TasksScreenTest {

    @Test
    fun showsTheTasksByCategoryAndTheImprovementCard() {
        val pager = openTasksModule().currentScreen as ElberexPagerScreen
        // getItem(0) is the first tab; the !! and the cast fail the test if that tab is missing or
        // holds another screen.
        val tab = pager.adapter.getItem(0)!!.screen as TasksScreen
        val shown = texts(tab.root)
        assertTrue(shown.toString(), shown.containsAll(listOf("Needs improvement", "1 answer", "Store checks", "Shelf check", "Reports", "Weekly report")))
        // indexOf finds the first match, so the heading must be laid out above its row; neither
        // index is -1, because the assertion before it proved both texts are there.
        assertTrue(shown.indexOf("Store checks") < shown.indexOf("Shelf check"))
    }
}
