/*
 * Lays pending changes over the listed favorites by key, with no database access. The result still
 * holds unmarks, which FavoritesService.getFavorites filters out.
 */
package com.elberex.core.services.favorites.database

import javax.inject.Inject

/** Lays the changes not yet sent over the favourites the server listed. */
class FavoriteMerger @Inject constructor() {
    /**
     * The [favorites], each replaced by the [offline] change of the same entity where there is
     * one, followed by the changes of entities the list does not hold.
     */
    fun mergeList(favorites: List<FavoriteBean>, offline: List<FavoriteOfflineBean>): List<FavoriteBean> {
        // If offline holds two changes with the same key, associateBy keeps the last one.
        val changes = offline.associateBy { it.key }
        // For example, the list [task:1, event:2] with an unmark change for event:2 gives [task:1,
        // event:2 unmarked].
        val merged = favorites.map { changes[it.key] ?: it }
        val listed = favorites.map { it.key }.toSet()
        // Changes to entities that are not listed, marks or unmarks, are appended in their own
        // order.
        return merged + offline.filter { it.key !in listed }
    }
}
