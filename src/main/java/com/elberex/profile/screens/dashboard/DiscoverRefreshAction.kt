/*
 * Wraps a refresh of one DiscoverPair with a fixed Discover value as a no-argument callback.
 */
package com.elberex.profile.screens.dashboard

import com.elberex.core.view.results_widget.Discover
import com.elberex.profile.screens.dashboard.adapter.discover.DiscoverPair

internal class DiscoverRefreshAction(
    private val discoverPair: DiscoverPair,
    private val discover: Discover
) : () -> Unit {
    override fun invoke() {
        discoverPair.refresh(discover)
    }
}
