/*
 * Builds an alert that reports a failed connection and offers only a retry button that runs the
 * given callback.
 */
package com.elberex.authorization.dialogs

import android.content.Context
import android.content.DialogInterface
import com.elberex.authorization.R
import com.elberex.common_utils.notification.Dialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class GetConfigErrorDialog(private val retry: () -> Unit) : Dialog() {
    override fun create(context: Context): android.app.Dialog {
        // Not cancelable, so the retry button is the only way to close the alert from the user's
        // side.
        return MaterialAlertDialogBuilder(context)
                .setMessage(R.string.common_internet_connect_error_alert_text)
                .setPositiveButton(R.string.auth_alert_msg_try_again) { _: DialogInterface, _: Int ->
                    run {
                        retry()
                    }
                }
                .setCancelable(false)
                .create()
    }
}
