package com.elberex.core.services.favorites

import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.services.favorites.database.FavoritesDaoProvider
import com.j256.ormlite.dao.Dao
import javax.inject.Inject
import javax.inject.Singleton

/** The user's favorites, kept in the "favorites" database. */
@Singleton
class FavoritesService @Inject constructor(daoProvider: FavoritesDaoProvider) {
    private val dao: Dao<FavoriteBean, String> = daoProvider.getDaoForClass(FavoriteBean::class.java)

    /** Whether entity [entityId] of [entityType] is a favorite. */
    fun isFavorite(entityType: String, entityId: Int): Boolean = dao.idExists(FavoriteBean(entityType, entityId).key)

    /** Stores the entity of [bean] as a favorite, or removes it, as [FavoriteOfflineBean.favorite] says. */
    suspend fun updateFavorite(bean: FavoriteOfflineBean) {
        val key = bean.id ?: return
        val favorite = FavoriteBean(key.entityType, key.entityId)
        if (bean.favorite) dao.createOrUpdate(favorite) else dao.deleteById(favorite.key)
    }
}
