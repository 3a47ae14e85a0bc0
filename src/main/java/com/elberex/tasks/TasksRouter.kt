/*
 * Routes into the tasks module from an optional deeplink. The tabbed main screen is always set
 * first as the root, and the deeplink then decides what opens above it or which tab is selected.
 */
package com.elberex.tasks

import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.tasks.deeplinks.TasksUrlConverter
import com.elberex.tasks.screens.history_task_detalization.HistoryTaskDetailsScreen
import com.elberex.tasks.screens.history_tasks.HistoryTasksScreen
import com.elberex.tasks.screens.main.TasksMainScreen
import com.elberex.tasks.screens.process.TaskProcessScreen
import javax.inject.Inject

/**
 * The tasks module's screens. The module opens on its tabs (TasksMainScreen); a link opens a task
 * ("tasks/{id}") or an answer ("history/{answerId}") above them, or the History tab ("history").
 */
class TasksRouter @Inject constructor(router: Router<Screen<*, *, *, *, *>>) : BaseRouter(router) {

    override fun start(deeplink: Deeplink?) {
        setRoot(TasksMainScreen::class.java, TasksMainScreen.Arguments(module.id))
        // Marked "home" right after setRoot, while the root is still the current screen.
        addMarkToCurrentScreen("home")
        val section = deeplink?.nextSegmentOrNull ?: return
        // A missing or non-numeric second segment gives null; e.g. "tasks/abc" takes the first
        // branch and opens nothing beyond the root.
        val id = deeplink.nextSegmentOrNull?.toIntOrNull()
        when {
            // The cast holds because the root set just above is still the current screen.
            id == null -> if (section == TasksUrlConverter.HISTORY) showHistoryTab(currentScreen as TasksMainScreen)
            section == TasksUrlConverter.TASKS -> forward(TaskProcessScreen::class.java, TaskProcessScreen.Arguments(id))
            section == TasksUrlConverter.HISTORY -> forward(HistoryTaskDetailsScreen::class.java, HistoryTaskDetailsScreen.Arguments(id))
        }
    }

    /** Selects the History tab once the module's settings have added it to [screen]. */
    private fun showHistoryTab(screen: TasksMainScreen) = screen.adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        // Insertions made before the History tab exists are ignored; the observer stays registered
        // until that tab appears.
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            if (screen.adapter.getItem(HistoryTasksScreen::class.java) == null) return
            // Unregistering first makes the switch happen only once, even if more items are
            // inserted later.
            screen.adapter.unregisterAdapterDataObserver(this)
            // Posted to the root view, so the tab is shown only after the adapter update in
            // progress has finished.
            screen.root.post { screen.showTab(HistoryTasksScreen::class.java) }
        }
    })
}
