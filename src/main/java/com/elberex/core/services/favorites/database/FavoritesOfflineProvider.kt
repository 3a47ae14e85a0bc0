/*
 * Reads and writes the favorites_offline table of pending changes, keyed like FavoriteBean by
 * "entityType:entityId".
 */
package com.elberex.core.services.favorites.database

import com.j256.ormlite.dao.Dao
import javax.inject.Inject
import javax.inject.Singleton

/** The favourite changes waiting to be sent, one per entity (the latest). */
@Singleton
class FavoritesOfflineProvider @Inject constructor(daoProvider: FavoritesDaoProvider) {
    private val dao = daoProvider.getDao<Dao<FavoriteOfflineBean, String>, FavoriteOfflineBean>(FavoriteOfflineBean::class.java)

    /**
     * All pending changes, in the order the database returns them.
     */
    fun getList(): List<FavoriteOfflineBean> = dao.queryForAll()

    /** Keeps [bean] in place of an earlier change of the same entity. */
    fun add(bean: FavoriteOfflineBean) {
        // createOrUpdate by key is what keeps one change per entity: marking and then unmarking a
        // task leaves only the unmark.
        dao.createOrUpdate(bean)
    }

    fun remove(bean: FavoriteOfflineBean) {
        // Deletes by key, so it drops whatever change of that entity is stored at the time.
        dao.deleteById(bean.key)
    }
}
