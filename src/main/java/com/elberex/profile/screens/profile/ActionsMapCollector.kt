package com.elberex.profile.screens.profile

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps every upstream emission to the list of profile actions,
 * using the current number of favorites.
 */
class ActionsMapCollector<T>(
    private val downstream: FlowCollector<List<ProfileAction>>,
    private val viewModel: ProfileViewModel,
) : FlowCollector<T> {
    /**
     * The upstream value is ignored; each emission only triggers a fresh favorites lookup, so the
     * count reflects the service at that moment. The list order here is the order shown on screen.
     */
    override suspend fun emit(value: T) {
        val favorites = viewModel.favoritesService.getFavorites()
        downstream.emit(
            listOf(
                ProfileAction.Favorites(favorites.size),
                ProfileAction.Info(),
                ProfileAction.Settings(),
                ProfileAction.Downloads()
            )
        )
    }
}
