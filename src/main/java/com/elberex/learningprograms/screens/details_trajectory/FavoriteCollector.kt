/*
 * Receives favorite-state booleans from a flow and passes each one, together with the menu item
 * and scroll icon captured at construction, to the screen's updateIsFavorite.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.MenuItem
import android.widget.ImageView
import kotlinx.coroutines.flow.FlowCollector

internal class FavoriteCollector(
    private val screen: TrajectoryDetailsScreen,
    private val favoriteItem: MenuItem,
    private val favoriteScrollIcon: ImageView
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        screen.updateIsFavorite(value, favoriteItem, favoriteScrollIcon)
    }
}
