/*
 * Shows a non-cancelable alert when there is no internet connection, offering to save the draft
 * and exit or to stay on the screen. Only the positive button calls onSaveClick. The negative
 * button just closes the alert. setCancelable(false) blocks back-press and outside-touch
 * dismissal, so the user must press one of the two buttons.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.tasks.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class TaskDraftOfflineSaveDialog(
    private val onSaveClick: () -> Unit
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        return MaterialAlertDialogBuilder(context)
            .setTitle(R.string.tasks_no_internet_connection_text)
            .setMessage(R.string.tasks_draft_save_draft)
            .setPositiveButton(R.string.tasks_save_and_exit_button) { dialog, _ ->
                onSaveClick()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.tasks_save_draft_stay_btn) { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(false)
            .create()
    }
}
