package com.elberex.core.view.results_widget

/** What the dashboard header shows under the user: a rating place or a results percentage. */
open class ProfileWidgetDataItem
