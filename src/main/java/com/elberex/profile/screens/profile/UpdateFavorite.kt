/*
 * Reads the id component of the clicked data and passes it, with the entity type, to the
 * presenter's interactor.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.data.IdComponent
import com.elberex.core.screens.profile.progress.favorites.FavoriteClickArguments

/** Removes the favourite of [arguments] (of [entityType]) from the user's favourites. */
internal suspend fun updateFavorite(arguments: FavoriteClickArguments, presenter: ProfileMainPresenter, entityType: String) {
    // If there is no id component, or it has another type, this returns without any call.
    val id = (arguments.actualData.data[IdComponent::class.java] as? IdComponent)?.id ?: return
    presenter.interactor.updateFavorite(entityType, id)
}
