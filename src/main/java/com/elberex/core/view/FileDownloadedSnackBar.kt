/*
 * Does all its work in the constructor: creating an instance shows the message once through
 * Notifier, with the long length.
 */
package com.elberex.core.view

import android.view.View
import com.elberex.core.R
import com.elberex.core.services.Notifier

/** Tells the user, on a snackbar over [view], that the file was saved to the device. */
class FileDownloadedSnackBar(view: View) {
    init {
        Notifier.notify(view, R.string.common_file_downloaded_text, Notifier.Length.LONG)
    }
}
