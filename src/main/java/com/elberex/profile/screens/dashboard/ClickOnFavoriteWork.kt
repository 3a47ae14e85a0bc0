package com.elberex.profile.screens.dashboard

import com.elberex.profile.screens.dashboard.adapter.favorites.FavoriteClickArguments

/** The star of a favorite of [entityType] was tapped: it is removed from the favorites. */
internal suspend fun clickOnFavoriteWork(
    callback: ((Any?) -> Unit)?,
    screen: DashboardScreen,
    arguments: FavoriteClickArguments,
    entityType: String
) = screen.removeFromFavorites(arguments, entityType, callback)
