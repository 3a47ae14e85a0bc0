/*
 * Opens the History tab of the tasks module's pager and counts the rows its list adapter holds,
 * before and after the status filter is cleared. The rows are day headings and answers, so two
 * days with one answer each give four.
 */
package com.elberex.tasks.screens.history_tasks

import com.elberex.TestApp
import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.openTasksModule
import com.elberex.tasks.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** T6: the answer history, by day, newest first; the status filter keeps the chosen statuses. */
@RunWith(RobolectricTestRunner::class)
// A tall screen, so that the list lays out every row (Robolectric lays out only the visible ones).
@Config(application = TestApp::class, qualifiers = "w360dp-h1600dp")
class HistoryTasksViewTest {

    @Test
    fun showsTheAnswersByDayAndFiltersThem() {
        val pager = openTasksModule().currentScreen as ElberexPagerScreen
        pager.showTab(HistoryTasksScreen::class.java)
        idle()
        // Page 1 of the pager is the History tab.
        val history = pager.adapter.getItem(1)!!.screen as HistoryTasksScreen
        val rows = history.view.getRecyclerView().adapter!!
        // two days, an answer each
        assertEquals(4, rows.itemCount)
        assertTrue(texts(history.view.root).containsAll(listOf("Needs improvement", "Accepted", "Shelf check")))

        // Clearing the filter keeps every status, and both answers were already listed, so the
        // count stays at 4.
        history.presenter.onClearFilter()
        idle()
        assertEquals(4, rows.itemCount)
    }
}
