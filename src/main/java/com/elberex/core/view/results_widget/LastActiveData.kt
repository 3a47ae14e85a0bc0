package com.elberex.core.view.results_widget

/** The "last_activity" widget: the text of the user's last activity. */
class LastActiveData(val lastActive: String?) : WidgetData
