/*
 * Holds the ActionBar handed over by setActionBar and changes only its home-as-up indicator. Until
 * an action bar is set, or after null is set, every icon call does nothing.
 */
package com.elberex.core.view

import androidx.appcompat.app.ActionBar
import com.elberex.R
import com.elberex.screens.android.view.ToolbarController

/**
 * A [ToolbarController] that sets the home icon: a close icon, or the drawer's menu icon (with a
 * mark when some module has new items).
 */
class ToolbarControllerWithDrawable : ToolbarController {
    private var actionBar: ActionBar? = null

    override fun setActionBar(actionBar: ActionBar?) {
        this.actionBar = actionBar
    }

    override fun setBackIconToClose() {
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
    }

    fun setBackIconToMenu(hasNew: Boolean) {
        actionBar?.setHomeAsUpIndicator(if (hasNew) R.drawable.ic_menu_new else R.drawable.ic_menu)
    }
}
