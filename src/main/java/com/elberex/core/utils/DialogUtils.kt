/*
 * Moves a dialog by rewriting its window's layout attributes.
 */
package com.elberex.core.utils

import android.app.Dialog

/** Placing dialogs on the screen. */
object DialogUtils {

    /** Moves [dialog]'s window to [gravity] ([Gravity][android.view.Gravity] flags), offset by [x] and [y] pixels. */
    fun dialogToPositionWithGravity(dialog: Dialog, gravity: Int, x: Int, y: Int) {
        // A dialog with no window has nothing to move.
        val window = dialog.window ?: return
        // The attributes are assigned back to the window, because changing the object alone does
        // not update the window.
        window.attributes = window.attributes.also {
            it.gravity = gravity
            it.x = x
            it.y = y
        }
    }
}
