/*
 * Builds the card data for an item of the favourites widget, always marked favourite.
 */
package com.elberex.core.screens.profile

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.view.results_widget.FavoriteWidgetDto
import javax.inject.Inject

/** A favorite as a card of the favorites widget (marked favorite, so its star can remove it). */
class FavoriteWidgetDtoToComponentDataMapper @Inject constructor(
    private val iconProvider: ContentIconProvider
) {
    /**
     * The icon chosen by type shows when the image fails to load.
     */
    fun map(item: FavoriteWidgetDto): ComponentData = ComponentData {
        +IdComponent(item.id)
        +TypeStringComponent(item.type)
        // A null moduleId leaves out ModuleComponent rather than adding an empty one.
        item.moduleId?.let { +ModuleComponent(it, null) }
        // A parent is added only when the favourite has one, e.g. an info material's category.
        item.parentId?.let { +ParentIdComponent(it) }
        +TitleComponent(item.name)
        +ImageComponent(item.image)
        +ImageErrorComponent(iconProvider.getIcon(item.type))
        +IsFavoriteComponent
    }
}
