/*
 * A function-typed predicate that returns true for widgets whose id is in removeWidgetsById.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.view.results_widget.Widget

internal class WidgetRemovalFilter(private val removeWidgetsById: List<Int>) : (Widget) -> Boolean {
    override fun invoke(widget: Widget): Boolean = widget.id in removeWidgetsById
}
