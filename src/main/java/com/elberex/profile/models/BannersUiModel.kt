package com.elberex.profile.models

import com.elberex.core.view.results_widget.WidgetData

/** The banner widget as shown: [slides] that change every [speed] seconds (0: they don't). */
class BannersUiModel(val speed: Int, val slides: List<SlideUiModel>) : WidgetData
