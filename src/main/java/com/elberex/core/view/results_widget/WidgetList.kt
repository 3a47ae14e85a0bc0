package com.elberex.core.view.results_widget

/** Widget data that is a plain list (the "results" widget's [ResultData] rows). */
class WidgetList<T> : ArrayList<T>(), WidgetData
