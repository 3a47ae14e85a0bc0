/*
 * Collected by LearningItemsMoreScreen from the shared filter flow. Each emission overwrites the
 * screen filter's arguments, then swaps the menu item's icon.
 */
package com.elberex.learningprograms.screens.learning_items_list.learning_items_more

import android.graphics.drawable.Drawable
import android.view.MenuItem
import com.elberex.learningprograms.data.model.LearningItemsSharedFilterModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Keeps the screen's filter controller on the shared filters, so the filter screen opens with
 * them, and marks the filter button with [badge] while any filter is on.
 */
internal class FiltersCollector(
    private val screen: LearningItemsMoreScreen,
    private val menuItem: MenuItem,
    private val badge: Drawable,
) : FlowCollector<LearningItemsSharedFilterModel?> {
    /**
     * The icon the menu item has at construction is kept so it can be restored when filters are
     * cleared.
     */
    private val icon = menuItem.icon

    override suspend fun emit(value: LearningItemsSharedFilterModel?) {
        // A null model, or null filters, sets an empty list, which clears the filters.
        screen.filter.arguments = value?.filters.orEmpty()
        menuItem.icon = if (screen.filter.hasFilters()) badge else icon
    }
}
