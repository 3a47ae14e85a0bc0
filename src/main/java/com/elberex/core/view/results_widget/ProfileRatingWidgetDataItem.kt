package com.elberex.core.view.results_widget

class ProfileRatingWidgetDataItem(val place: Int, val points: Int) : ProfileWidgetDataItem()
