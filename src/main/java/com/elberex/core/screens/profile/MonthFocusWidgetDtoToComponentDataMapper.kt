/*
 * Builds the card data for a month-focus item; likes, views and an external link are added only
 * when they apply.
 */
package com.elberex.core.screens.profile

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.LikeComponent
import com.elberex.core.data.LinkUseTokenComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.ViewsComponent
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.view.results_widget.MonthFocusItem
import javax.inject.Inject

/**
 * A month-focus material as a card: likes and views only for discover materials, the external
 * link only when the material has one.
 */
class MonthFocusWidgetDtoToComponentDataMapper @Inject constructor(
    private val iconProvider: ContentIconProvider
) {
    /**
     * Uses the wide icon for the type, unlike the other widget mappers.
     */
    fun map(item: MonthFocusItem): ComponentData = ComponentData {
        +IdComponent(item.id)
        +TypeStringComponent(item.type)
        +ModuleComponent(item.moduleId, null)
        +TitleComponent(item.name)
        +ImageComponent(item.image)
        +ImageErrorComponent(iconProvider.getIconWide(item.type))
        // A null parentId leaves the parent out.
        item.parentId?.let { +ParentIdComponent(it) }
        // Only "discover" items carry counters; missing counts are shown as 0, e.g. likes null
        // gives 0 likes.
        if (item.type == "discover") {
            +LikeComponent(item.liked ?: 0, item.likes ?: 0)
            +ViewsComponent(item.viewed ?: 0, item.views ?: 0)
        }
        // An empty link counts as none; useTokenIntegration must be exactly 1 to set the flag, so
        // 0 or null both give false.
        item.link?.takeIf { it.isNotEmpty() }?.let { +LinkUseTokenComponent(it, item.useTokenIntegration == 1) }
    }
}
