/*
 * Builds a non-cancelable review error dialog whose title and message depend on the error code,
 * with one cancel button that runs the given action.
 */
package com.elberex.myteam.screens.materials_tab.task_details

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.elberex.common_utils.notification.Dialog
import com.elberex.myteam.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 *  Review error dialog
 *
 *  @param errorCode error code
 *  @param action action
 */
class ReviewErrorDialog(

    val errorCode: Int,
    private val action: ()->Unit

) : Dialog() {

    override fun create(context: Context): AlertDialog {
        val builder = MaterialAlertDialogBuilder(context)

        // Only 13007 and 13006 set a title and message; any other code yields a dialog with just
        // the cancel button.
        when (errorCode) {
            13007 -> {
                builder.setTitle(R.string.myteam_tasks_error_task_unavailable_title_text)
                builder.setMessage(R.string.myteam_tasks_error_task_сhecked_text)
            }
            13006 -> {
                builder.setTitle(R.string.common_there_error_text)
                builder.setMessage(R.string.myteam_tasks_error_task_сhecked_unavailable_text)
            }
        }
        // With cancelling turned off, this button is the user's only way to close the dialog.
        return builder.setNegativeButton(R.string.common_cancel_btn) { _, _ ->
            action.invoke()
        }
            .setCancelable(false)
            .create()
    }

}
