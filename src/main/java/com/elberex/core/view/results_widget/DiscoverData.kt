package com.elberex.core.view.results_widget

/** The "discover" widget: the latest discover materials. */
class DiscoverData(val discovers: List<Discover>?) : WidgetData
