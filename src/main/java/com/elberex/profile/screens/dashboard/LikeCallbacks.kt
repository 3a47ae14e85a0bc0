package com.elberex.profile.screens.dashboard

import com.elberex.core.data.ComponentData
import com.elberex.core.view.results_widget.Discover
import com.elberex.profile.screens.dashboard.adapter.discover.DiscoverPair
import com.elberex.profile.screens.dashboard.adapter.month_focus.MonthFocusItemHolder

/** A like of the discover widget was saved: its row shows [discover] again. */
internal fun discoverLikeCallback(pair: DiscoverPair, discover: Discover) = DiscoverRefreshAction(pair, discover).invoke()

/** A like of a month-focus material was saved: its row shows [material] again. */
internal fun likeFocusCallback(pair: MonthFocusItemHolder.InfoPair, material: ComponentData) =
    MonthFocusRefreshAction(pair, material).invoke()
