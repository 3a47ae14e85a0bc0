package com.elberex.core.screens.profile.progress.discover.adapter

import com.elberex.core.view.results_widget.Discover

/** A like tapped on [discover]'s row; [callback] redraws the row's like once it is saved. */
class DiscoverPair(val discover: Discover, val callback: (Discover) -> Unit)
