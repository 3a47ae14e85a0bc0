/*
 * Turns a stored favourite into the favourites widget's item.
 */
package com.elberex.core.screens.profile

import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.view.results_widget.FavoriteWidgetDto

/** A stored favourite as the favourites widget's item (its category as the parent of an info material). */
class FavoriteBeanToWidgetDtoMapper {
    /**
     * Ids of 0 or less become null, e.g. categoryId 0 gives no parentId, so the card has no module
     * or parent.
     */
    fun map(bean: FavoriteBean): FavoriteWidgetDto = FavoriteWidgetDto(
        id = bean.entityId,
        type = bean.entityType,
        moduleId = bean.moduleId.takeIf { it > 0 },
        name = bean.name,
        image = bean.image,
        parentId = bean.categoryId.takeIf { it > 0 }
    )
}
