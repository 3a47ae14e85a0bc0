/*
 * Opens the tasks module in the running test app and follows two of its links, checking that
 * neither link puts a second tasks module on the module stack. modules() reads the module ids from
 * the manager's router, with the main module at the bottom.
 */
package com.elberex.tasks

import androidx.viewpager2.widget.ViewPager2
import com.elberex.TestApp
import com.elberex.modules.MainModule
import com.elberex.tasks.screens.main.TasksMainScreen
import com.elberex.tasks.screens.process.TaskProcessScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** T10, S5: the tasks module's links in a running app: the History tab, and their clear_stack and single_screen flags. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class TasksRouterTest {

    @Test
    fun linksOpenTheirScreenWithoutStackingTheModule() {
        val moduleManager = openTasksModule()
        fun modules() = moduleManager.router.flatten().map { it.item.getId() }

        // The clear_stack link opens the History tab in the module already open; page 1 of the
        // pager is History.
        moduleManager.forward("elberex://app/tasks/105/history?clear_stack=true")
        idle()
        assertEquals(listOf(MainModule.MODULE_ID, TASKS_MODULE_ID), modules())
        val main = moduleManager.currentScreen as TasksMainScreen
        assertEquals(1, main.root.findViewById<ViewPager2>(com.elberex.core.R.id.pager).currentItem)

        // The single_screen link shows the process screen of task 82 inside the same module, so
        // there are still two module ids.
        moduleManager.forward("elberex://app/tasks/105/tasks/82?single_screen=true")
        idle()
        assertEquals(listOf(MainModule.MODULE_ID, TASKS_MODULE_ID), modules())
        assertTrue(moduleManager.currentScreen is TaskProcessScreen)
    }
}
