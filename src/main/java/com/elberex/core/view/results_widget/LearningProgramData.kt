package com.elberex.core.view.results_widget

/** The "learning_items" widget: the user's learning programs. */
class LearningProgramData(val learningItems: List<LearningProgramItem?>) : WidgetData
