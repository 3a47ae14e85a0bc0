/*
 * A one-shot lifecycle listener that reopens the task's about sheet when the process screen is
 * shown again.
 */
package com.elberex.tasks.screens.process

import com.elberex.screens.Screen
import com.elberex.tasks.data.model.TaskModel

/**
 * Opens the "about" sheet of [task] again once [screen] is shown again (back from the full-screen
 * image the sheet opened), then stops listening.
 */
class TaskAboutLifecycleListener(
    private val screen: TaskProcessScreen,
    private val task: TaskModel
) : Screen.LifecycleListener {
    override fun onShowed() {
        // It is removed first, so the sheet reopens only once.
        screen.removeLifecycleListener(this)
        onTaskAboutClick(screen, task)
    }
}
