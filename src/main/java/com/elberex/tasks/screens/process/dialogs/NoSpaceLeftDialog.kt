/*
 * Shows a cancelable notice that draft video storage has reached its memory limit. The single
 * button only dismisses it, and no callback reports the choice back.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.tasks.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class NoSpaceLeftDialog() : Dialog() {
    override fun create(context: Context): android.app.Dialog {
        return MaterialAlertDialogBuilder(context)
            .setTitle(R.string.tasks_draft_video_memory_limit)
            .setMessage(R.string.tasks_draft_video_memory_limit_full_message)
            .setPositiveButton(R.string.tasks_draft_video_memory_limit_ok_btn) { dialog, _ ->
                dialog?.dismiss()
            }
            .setCancelable(true)
            .create()
    }
}
