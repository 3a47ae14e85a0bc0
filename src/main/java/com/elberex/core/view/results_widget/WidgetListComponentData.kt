package com.elberex.core.view.results_widget

import com.elberex.core.data.ComponentData

/** The items of a dashboard widget that shows a list. */
class WidgetListComponentData(val items: List<ComponentData>) {
    fun isEmpty(): Boolean = items.isEmpty()
}
