/*
 * Links the discover repository with the shared favorites, is-new and event services. A material
 * is read from the repository and its favorite flag is then taken from the favorites service.
 * Likes go to the repository only, and favorites go to both the repository and the favorites
 * service. A view is recorded through the is-new repository, followed by an event for the module.
 */
package com.elberex.discover.screens.details

import com.elberex.core.data.beans.EntityKey
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.getModuleConfiguration
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.discover.services.DiscoverRepository
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** A discover material, and the user's view, like and favorite mark of it. */
class DiscoverMaterialDetailsInteractor @Inject constructor(
    private val repository: DiscoverRepository,
    private val favoritesService: FavoritesService,
    private val isNewEntityRepository: IsNewEntityRepository,
    private val eventBus: AppEventBus
) : Interactor() {

    suspend fun getDiscover(id: Int): DiscoverBean? = repository.getDiscover(id)?.apply {
        // Overrides whatever isFavorite the repository returned, so the flag matches the favorites
        // service. A null material skips this step.
        isFavorite = favoritesService.isFavorite(ENTITY_TYPE, id)
    }

    /** Reports material [id] viewed, as the other modules do, and has the module's "new" count taken again. */
    suspend fun reportView(id: Int) {
        // Uses the current module's id from its configuration, not an id stored on the material.
        val moduleId = getModuleConfiguration().id
        // update runs only when addIsNew reports true, but the event is fired on the UI thread
        // either way, so listeners for this module always hear about the view.
        if (isNewEntityRepository.addIsNew(moduleId, id, ENTITY_TYPE)) isNewEntityRepository.update()
        eventBus.fireEventOnUiThread(CoreEvents.IsNewChanged(moduleId))
    }

    suspend fun setLike(bean: DiscoverBean, liked: Boolean) = repository.setLike(bean, liked)

    suspend fun setFavorite(bean: DiscoverBean, favorite: Boolean) {
        repository.setFavorite(bean, favorite)
        // The repository bean changes first. The favorites service then gets the same state under
        // the key ("discover", id).
        favoritesService.updateFavorite(FavoriteOfflineBean(EntityKey(ENTITY_TYPE, bean.id), favorite))
    }

    private companion object {
        /**
         * The same entity type is used for favorites and is-new, so both refer to a material by
         * one key.
         */
        const val ENTITY_TYPE = "discover"
    }
}
