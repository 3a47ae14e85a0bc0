package com.elberex.core.services

import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/**
 * Shows short messages to the user as a snackbar at the bottom of the screen that holds the view.
 */
object Notifier {
    enum class Length(val snackbarLength: Int) {
        LONG(Snackbar.LENGTH_LONG)
    }

    fun notify(view: View, text: CharSequence, length: Length) {
        Snackbar.make(view, text, length.snackbarLength).show()
    }

    fun notify(view: View, @StringRes text: Int, length: Length) {
        Snackbar.make(view, text, length.snackbarLength).show()
    }
}
