package com.elberex.core.view.results_widget

/** The "team" widget: the manager's employees. */
class MyTeamData(val users: List<User>?) : WidgetData
