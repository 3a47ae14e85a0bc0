/*
 * The widget's list items are held in the list itself, copied from the constructor's list.
 */
package com.elberex.core.view.results_widget

import com.elberex.core.data.ComponentData

/** The items of a dashboard widget that shows a list (month focus, favorites, learning items...). */
class WidgetListComponentData(items: List<ComponentData>) : ArrayList<ComponentData>(items), WidgetData {
    /**
     * Returns this same list rather than a copy.
     */
    val items: List<ComponentData> get() = this
}
