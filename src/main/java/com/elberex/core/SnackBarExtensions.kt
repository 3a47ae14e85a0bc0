/*
 * Shows a Material snack bar and can run a callback once it is dismissed.
 */
package com.elberex.core

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Shows [message] in a snack bar over this view for [duration] (a Snackbar length); [actionFunc]
 * runs once the snack bar is gone.
 */
fun View.snackBar(message: String, duration: Int = Snackbar.LENGTH_LONG, actionFunc: (() -> Unit)? = null) {
    Snackbar.make(this, message, duration).apply {
        // The dismissal callback is registered only when actionFunc is given.
        actionFunc?.let { action ->
            addCallback(object : Snackbar.Callback() {
                // onDismissed fires once per snack bar, whatever the event (timeout, swipe,
                // replacement), so action runs once and ignores which event it was.
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) = action()
            })
        }
    }.show()
}
