package com.elberex.core.services.favorites

import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.services.favorites.database.FavoriteOfflineBean

/**
 * The favorite mark of task [id] (entity type "task"): [favorite] marks it, false unmarks it. The
 * task's [name] and [image] belong to the caller's view of it; the mark keeps only the entity.
 */
@Suppress("UNUSED_PARAMETER")
fun taskFavorite(id: Int, name: String, image: Image?, favorite: Boolean): FavoriteOfflineBean =
    FavoriteOfflineBean(EntityKey("task", id), favorite)
