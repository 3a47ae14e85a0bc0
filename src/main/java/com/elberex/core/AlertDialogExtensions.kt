/*
 * Lets an alert dialog's title wrap across several lines and returns the dialog, so the call can
 * be chained.
 */
package com.elberex.core

import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/** Lets the title of this shown dialog wrap onto several lines instead of being cut; returns the dialog. */
fun AlertDialog.enableMultilineTitle(): AlertDialog {
    // When the title view can't be found, nothing changes.
    findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.isSingleLine = false
    return this
}
