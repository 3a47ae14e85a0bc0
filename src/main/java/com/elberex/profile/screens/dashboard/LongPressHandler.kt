/*
 * Switches the refresh control off and on while a banner is held.
 */
package com.elberex.profile.screens.dashboard

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

/** A banner held down keeps the pull-to-refresh off until the finger is lifted. */
internal class LongPressHandler(private val refreshLayout: SwipyRefreshLayout) : DashboardScreen.LongPressListener {
    override fun onLongPress() {
        refreshLayout.isEnabled = false
    }

    override fun onPressUp() {
        // Turns refresh on without checking whether a sideways scroll has also turned it off.
        refreshLayout.isEnabled = true
    }
}
