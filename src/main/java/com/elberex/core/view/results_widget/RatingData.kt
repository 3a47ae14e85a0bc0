package com.elberex.core.view.results_widget

/** The "rating" widget: the user's [place] and [points] in the company rating. */
class RatingData(
    val place: Int,
    val points: Int,
    val name: String? = null,
    val avatar: String? = null
) : WidgetData
