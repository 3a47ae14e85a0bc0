package com.elberex.profile.screens.dashboard.adapter.discover

import com.elberex.core.view.results_widget.Discover

/** A like tapped on [discover]'s row; [refresh] redraws the row once the like is saved. */
class DiscoverPair(val discover: Discover, val refresh: (Discover) -> Unit)
