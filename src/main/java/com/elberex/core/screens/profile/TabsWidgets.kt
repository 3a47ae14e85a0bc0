package com.elberex.core.screens.profile

import com.elberex.core.view.results_widget.ProfileWidgetData
import com.elberex.core.view.results_widget.Widget

/**
 * A dashboard's content: the widget rows ([progressWidgets]), the header counters
 * ([dataWidgets], e.g. the favorites count) and the user header ([profile]).
 */
class TabsWidgets(
    val progressWidgets: MutableList<Widget>,
    val dataWidgets: MutableList<Widget>,
    val profile: ProfileWidgetData
)
