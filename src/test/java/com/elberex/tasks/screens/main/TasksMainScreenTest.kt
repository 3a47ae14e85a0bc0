/*
 * Opens the tasks module with openTasksModule and reads its main screen as an ElberexPagerScreen.
 * The first case checks the tab titles and the screen class behind each tab. The second replaces
 * the tabs with a single History tab and checks that its page is attached once the looper idles.
 */
package com.elberex.tasks.screens.main

import android.view.View
import com.elberex.TestApp
import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.openTasksModule
import com.elberex.tasks.screens.history_tasks.HistoryTasksScreen
import com.elberex.tasks.screens.tasks.TasksScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** T1: the tasks module opens on its tabs: Available, and History when the module enables it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class TasksMainScreenTest {

    @Test
    fun opensOnTheAvailableAndHistoryTabs() {
        val screen = openTasksModule().currentScreen
        assertTrue(screen is TasksMainScreen)
        val adapter = (screen as ElberexPagerScreen).adapter
        // The titles in adapter order; "History" is there because the test module enables it.
        assertEquals(listOf("Available", "History"), (0 until adapter.itemCount).map { adapter.getItem(it)!!.title })
        assertTrue(adapter.getItem(0)!!.screen is TasksScreen)
        assertTrue(adapter.getItem(1)!!.screen is HistoryTasksScreen)
    }

    /** Tabs set all at once show their pages, also when their count changes. */
    @Test
    fun tabsSetAtOnceShowTheirPages() {
        val screen = openTasksModule().currentScreen as TasksMainScreen
        // assembleScreenUnsafe builds a fresh HistoryTasksScreen from the main screen's module.
        val history = ElberexPagerScreen.ScreenPagerAdapter.TabItem("History", screen.module.assembleScreenUnsafe(HistoryTasksScreen::class.java))
        screen.adapter.setItems(listOf(history))
        // Lets the pager lay out the changed page set before attachment is checked.
        idle()
        assertTrue((history.screen.view.root as View).isAttachedToWindow)
    }
}
