/*
 * Wraps MaterialAlertDialogBuilder: OK passes the dialog and the button id to accept, while Cancel
 * only closes.
 */
package com.elberex.core.dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject

/** Warns that a large download uses the network's traffic; [accept] runs when the user goes on. */
class NetworkDialogWrapper @Inject constructor() {

    /**
     * Builds and shows a new dialog on each call and keeps no reference to it, so the wrapper
     * holds no state.
     */
    fun showNetworkDialog(context: Context, @StringRes message: Int, accept: (DialogInterface, Int) -> Unit) {
        MaterialAlertDialogBuilder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialog, which -> accept(dialog, which) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
