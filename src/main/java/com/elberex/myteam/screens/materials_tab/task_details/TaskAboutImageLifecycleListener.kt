/*
 * Screen lifecycle listener that keeps the screen and one status item. On the first onShowed it
 * calls the screen's onItemClick with that item, and later calls do nothing.
 */
package com.elberex.myteam.screens.materials_tab.task_details

import com.elberex.myteam.data.models.ItemModel
import com.elberex.screens.Screen

/** Opens the task's "about" sheet again, once, when the review screen shows again after the task's image. */
internal class TaskAboutImageLifecycleListener(
    private val screen: TaskDetailsScreen,
    private val item: ItemModel.Status
) : Screen.LifecycleListener {

    private var done = false

    override fun onShowed() {
        if (done) return
        done = true
        screen.onItemClick(item)
    }
}
