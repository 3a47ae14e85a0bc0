/*
 * Binds an InfoPair to one ComponentData, so invoking this no-argument callback later refreshes
 * the pair with that data.
 */
package com.elberex.profile.screens.dashboard

import com.elberex.core.data.ComponentData
import com.elberex.profile.screens.dashboard.adapter.month_focus.MonthFocusItemHolder

internal class MonthFocusRefreshAction(
    private val focusDiscoverPair: MonthFocusItemHolder.InfoPair,
    private val discoverFocus: ComponentData
) : () -> Unit {
    override fun invoke() {
        focusDiscoverPair.refresh(discoverFocus)
    }
}
