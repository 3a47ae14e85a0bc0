/*
 * Builds a non-cancelable Material alert that shows the update-error layout and calls the supplied
 * accept callback when its retry button is pressed.
 */
package com.elberex.update_common.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.elberex.common_utils.notification.Dialog
import com.elberex.update_common.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

internal class UpdateErrorDialog(private val accept: () -> Unit) : Dialog() {

    /**
     * Back presses and outside taps cannot dismiss the dialog; only the button closes it.
     */
    override fun create(context: Context): AlertDialog {
        return MaterialAlertDialogBuilder(context)
            .setView(R.layout.item_dialog_update_error)
            .setPositiveButton(R.string.auth_alert_msg_try_again) { _, _ -> accept() }
            .setCancelable(false)
            .create()
    }

}
