/*
 * Offers a retry after a failed location lookup. The positive button calls onRetryClick, and any
 * other way the dialog closes ends in onBackClick. A local retrying flag, shared by the button
 * handler and the dismiss listener, tells the two paths apart.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.tasks.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class GeolocationRetryDialog(
    private val required: Boolean,
    private val onRetryClick: () -> Unit,
    private val onBackClick: () -> Unit
) : Dialog() {
    override fun create(context: Context): android.app.Dialog {
        // When required, the negative button leaves the task instead of going back to it, and
        // setCancelable(!required) also blocks closing with the back press.
        val negativeButtonText = if(required) {
            R.string.tasks_go_out_of_task_btn
        }
        else {
            R.string.tasks_back_to_task_execution_btn
        }

        // The flag is local to each create call, so every built dialog has its own copy, and it
        // starts false so plain closes report back.
        var retrying = false

        return MaterialAlertDialogBuilder(context)
            .setTitle(R.string.common_we_cant_find_your_geoposition_text)
            .setMessage(R.string.tasks_check_your_smartphone_settings_text)
            .setPositiveButton(R.string.tasks_try_once_again_btn) { dialog, _ ->
                retrying = true
                // onRetryClick runs while the dialog is still showing, before it is cancelled.
                onRetryClick()
                // cancel also fires the dismiss listener, which skips onBackClick when retrying.
                dialog.cancel()
            }
            .setCancelable(!required)
            .setNegativeButton(negativeButtonText) { dialog, _ -> dialog.dismiss() }
            .setOnDismissListener { if (!retrying) onBackClick() }
            .create()
    }
}
