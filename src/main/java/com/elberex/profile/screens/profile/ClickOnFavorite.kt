package com.elberex.profile.screens.profile

import com.elberex.core.screens.profile.progress.favorites.FavoriteClickArguments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun clickOnFavorite(
    presenter: ProfileMainPresenter,
    callback: ((Any?) -> Unit)?,
    arguments: FavoriteClickArguments,
    entityType: String
) {
    // updateFavorite runs on the IO dispatcher; withContext suspends until it finishes, so the
    // callback and toast follow it.
    withContext(Dispatchers.IO) {
        updateFavorite(arguments, presenter, entityType)
    }
    callback?.invoke(null)
    presenter.view.showRemovedFromFavoriteToast()
}
