package com.elberex.core.services.favorites

import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.services.favorites.database.FavoriteOfflineBean

/**
 * The favorite mark of info material [id] (entity type "info", as the favorites list names it): [favorite] marks it, false
 * unmarks it. The other values describe the material as the caller shows it; the mark keeps only
 * the entity.
 */
@Suppress("UNUSED_PARAMETER")
fun infoMaterialFavorite(
    id: Int,
    title: String,
    image: Image?,
    categoryId: Int,
    categoryTitle: String?,
    parentId: Int,
    link: String,
    favorite: Boolean
): FavoriteOfflineBean = FavoriteOfflineBean(EntityKey("info", id), favorite)
