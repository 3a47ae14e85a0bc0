/*
 * Lets a view model describe a dialog without holding a context.
 */
package com.elberex.common_utils.notification

import android.content.Context

/**
 * A dialog description that a view model hands to its screen; the screen builds the Android
 * dialog with [create] and shows it.
 */
abstract class Dialog {
    abstract fun create(context: Context): android.app.Dialog
}
