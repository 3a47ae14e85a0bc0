/*
 * Creates a dialog from a builder and tints its positive and negative buttons with a colour
 * resource.
 */
package com.elberex.core

import android.content.DialogInterface
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog

/**
 * The dialog of this builder with its buttons in [color] (a warning colour for destructive
 * choices); the caller shows it.
 */
fun AlertDialog.Builder.showWithCustomizeButtons(@ColorRes color: Int): AlertDialog =
    create().apply {
        // The buttons exist only after the dialog is shown, so the tint is applied in the show
        // listener, and again each time the dialog is shown.
        setOnShowListener {
            val tint = context.color(color)
            getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(tint)
            getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(tint)
        }
    }
