/*
 * Builds the card data for a deadline item: id, type, module, title and image, with a type-based
 * icon for when the image fails.
 */
package com.elberex.core.screens.profile

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.IsTrajectoryComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.view.results_widget.DeadlineContentItem
import javax.inject.Inject

/** A learning item with a deadline as a card; a track is marked as one. */
class DeadlineWidgetDtoToComponentDataMapper @Inject constructor(
    private val iconProvider: ContentIconProvider
) {
    /**
     * ModuleComponent gets no base url here.
     */
    fun map(item: DeadlineContentItem): ComponentData = ComponentData {
        +IdComponent(item.id)
        +TypeStringComponent(item.type)
        +ModuleComponent(item.moduleId, null)
        +TitleComponent(item.name)
        +ImageComponent(item.image)
        +ImageErrorComponent(iconProvider.getIcon(item.type))
        // Only type "learning_track" is marked as a trajectory; every other type gets no mark.
        if (item.type == "learning_track") +IsTrajectoryComponent
    }
}
