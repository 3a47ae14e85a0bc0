/*
 * Asks in a non-cancelable alert whether to save the draft and passes the answer to onSaveClick:
 * true for yes, false for no. Each button dismisses the alert after reporting. Back-press and
 * outside-touch dismissal are disabled, so pressing a button is the only way the shown code offers
 * to close it.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.tasks.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class TaskDraftSaveDialog(
    private val onSaveClick: (Boolean) -> Unit
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        return MaterialAlertDialogBuilder(context)
            .setTitle(R.string.tasks_draft_save_draft)
            .setMessage(R.string.tasks_draft_available_time_frame)
            .setPositiveButton(R.string.common_yes_button) { dialog, _ ->
                onSaveClick(true)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.common_no_button) { dialog, _ ->
                onSaveClick(false)
                dialog.dismiss()
            }
            .setCancelable(false)
            .create()
    }
}
