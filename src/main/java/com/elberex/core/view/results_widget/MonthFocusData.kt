package com.elberex.core.view.results_widget

/** The "month_focus" widget: the materials the company puts in focus this month. */
class MonthFocusData : ArrayList<MonthFocusItem>(), WidgetData
