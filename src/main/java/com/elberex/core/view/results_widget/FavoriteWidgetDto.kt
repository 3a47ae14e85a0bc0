package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.Image

/**
 * A favorite of the "favorites" widget: entity [id] of [type] ("learning_program", "info",
 * "event"...), in module [moduleId]; [parentId] is an info material's category.
 */
class FavoriteWidgetDto(
    val id: Int,
    val type: String,
    val moduleId: Int?,
    val name: String?,
    val image: Image?,
    val parentId: Int? = null
)
