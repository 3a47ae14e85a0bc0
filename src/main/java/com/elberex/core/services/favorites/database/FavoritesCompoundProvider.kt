/*
 * Reads and writes the "favorites" table through one ORMLite DAO keyed by the string key.
 */
package com.elberex.core.services.favorites.database

import com.j256.ormlite.dao.Dao
import javax.inject.Inject
import javax.inject.Singleton

/** The stored favourites. */
@Singleton
class FavoritesCompoundProvider @Inject constructor(daoProvider: FavoritesDaoProvider) {
    private val dao = daoProvider.getDao<Dao<FavoriteBean, String>, FavoriteBean>(FavoriteBean::class.java)

    /** The favourites among the entities of [type] with [ids]. */
    fun getFavorites(type: String, ids: List<Int>): List<FavoriteBean> =
        dao.queryBuilder().apply { where().eq("entity_type", type).and().`in`("entity_id", ids) }.query()

    /** All stored favourites. */
    fun getFavorites(): List<FavoriteBean> = dao.queryForAll()

    /** Stores [favorites] in place of all the stored ones. */
    fun setFavorites(favorites: List<FavoriteBean>) {
        // Runs the delete and the inserts as one batch of DAO calls.
        dao.callBatchTasks {
            // Deletes every row, since the builder has no where clause.
            dao.deleteBuilder().delete()
            // createOrUpdate collapses duplicate keys in the list to the last one.
            favorites.forEach { dao.createOrUpdate(it) }
        }
    }

    fun add(favorite: FavoriteBean) {
        // Inserts the row, or replaces the row with the same key.
        dao.createOrUpdate(favorite)
    }

    fun remove(key: String) {
        // Deleting a key that is absent changes nothing.
        dao.deleteById(key)
    }
}
