/*
 * Implementations receive the action bar, which may be null, and may switch its back icon.
 */
package com.elberex.screens.android.view

import androidx.appcompat.app.ActionBar

/**
 * Changes the action bar of the screen being shown.
 */
interface ToolbarController {
    fun setActionBar(actionBar: ActionBar?)

    /** Shows a close icon in place of the back arrow. */
    fun setBackIconToClose()
}
