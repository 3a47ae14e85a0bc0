package com.elberex.core.view.results_widget

/** [percent] of the [count] assigned materials passed. */
class ProfileResultsWidgetDataItem(val percent: Int, val count: Int) : ProfileWidgetDataItem()
