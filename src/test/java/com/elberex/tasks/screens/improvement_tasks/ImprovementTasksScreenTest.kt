/*
 * Opens the list of answers sent back for improvement by navigating the tasks module's own router,
 * then taps a row and expects the details screen of that answer.
 */
package com.elberex.tasks.screens.improvement_tasks

import com.elberex.TestApp
import com.elberex.core.experemental.navigation.ScreenNavigation
import com.elberex.core.screens.BaseRouter
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.openTasksModule
import com.elberex.tasks.screens.history_task_detalization.HistoryTaskDetailsScreen
import com.elberex.tasks.texts
import com.elberex.screens.ScreenModule
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** T7: the answers sent back for improvement; a tap opens the answer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ImprovementTasksScreenTest {

    @Test
    fun listsTheAnswersToImproveAndOpensOne() {
        val moduleManager = openTasksModule()
        ((moduleManager.router.currentItem as ScreenModule<*, *>).router as BaseRouter)
            .navigate(ScreenNavigation.Forward(ImprovementTasksScreen::class.java))
        // Lets the pushed screen load its answers from the stub server.
        idle()
        val screen = moduleManager.currentScreen as ImprovementTasksScreen
        // The list holds an answer to the Shelf check task; a failure prints the texts that were
        // shown.
        assertTrue(texts(screen.root).toString(), texts(screen.root).contains("Shelf check"))

        // Only rows the RecyclerView has laid out are its children, so the row looked for must be
        // on screen.
        val list = screen.root.findViewById<androidx.recyclerview.widget.RecyclerView>(com.elberex.tasks.R.id.list)
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("Shelf check") }.performClick()
        idle()
        assertTrue(moduleManager.currentScreen is HistoryTaskDetailsScreen)
    }
}
