package com.elberex.core.view.results_widget

/** The "entities_with_passing_date" widget: learning items with a close deadline. */
class DeadlineContentData(val deadlineContent: List<DeadlineContentItem>?) : WidgetData
