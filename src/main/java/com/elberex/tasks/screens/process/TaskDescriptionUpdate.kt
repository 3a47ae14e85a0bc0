/*
 * Shows or hides a task screen's info control and, when shown, makes a click open a dialog with
 * the task's description and image.
 */
package com.elberex.tasks.screens.process

import android.view.View
import android.widget.TextView
import com.elberex.core.isEllipsized
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.screens.process.dialogs.TaskAboutDialog

// Shows the info button only when the description is cut off or the task has an image.
internal suspend fun TaskDescriptionUpdate(
    description: TextView,
    task: TaskModel,
    infoLayout: View,
    screen: TaskProcessScreen
) {
    val isEllipsized = description.isEllipsized()

    if (!isEllipsized && task.image == null) {
        infoLayout.visibility = View.GONE
    } else {
        infoLayout.visibility = View.VISIBLE

        // The listener is set only when the control is visible; hiding it leaves any listener set
        // earlier still attached.
        infoLayout.setOnClickListener {
            onTaskAboutClick(screen, task)
        }
    }
}

/**
 * Each dialog callback builds a new TaskAboutClickHandler and passes it the dialog's value.
 */
internal fun onTaskAboutClick(screen: TaskProcessScreen, model: TaskModel) {
    screen.showDialog(
        TaskAboutDialog(
            model.description,
            model.image,
            { TaskAboutClickHandler(screen, model)(it) }
        )
    )
}
