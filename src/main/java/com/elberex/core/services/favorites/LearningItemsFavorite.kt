package com.elberex.core.services.favorites

import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.services.favorites.database.FavoriteOfflineBean

/**
 * The favorite mark of learning program [id] (entity type "learning_program"): [favorite] marks it,
 * false unmarks it. The other values describe the program as the caller shows it; the mark keeps
 * only the entity.
 */
@Suppress("UNUSED_PARAMETER")
fun learningProgramFavorite(
    id: Int,
    name: String,
    moduleId: Int,
    moduleName: String,
    image: Image?,
    categoryId: Int,
    categoryName: String,
    deadline: Number,
    deadlineNotice: Number,
    trackId: Int?,
    trackName: String?,
    trackModuleId: Int?,
    favorite: Boolean,
): FavoriteOfflineBean = FavoriteOfflineBean(EntityKey("learning_program", id), favorite)

/**
 * The favorite mark of learning track [id] (entity type "learning_track"), as [learningProgramFavorite].
 */
@Suppress("UNUSED_PARAMETER")
fun learningTrackFavorite(
    id: Int,
    name: String,
    moduleId: Int,
    moduleName: String,
    image: Image?,
    categoryId: Int,
    categoryName: String,
    deadline: Number,
    deadlineNotice: Number,
    favorite: Boolean,
): FavoriteOfflineBean = FavoriteOfflineBean(EntityKey("learning_track", id), favorite)
