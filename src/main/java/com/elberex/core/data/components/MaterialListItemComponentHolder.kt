/*
 * Binds a list row that shows a title and description view plus one of three visuals: an
 * arc-sector diagram, a round avatar or a plain image. refreshState looks up optional components
 * in the data map by their class. Whether an ArcSectorComponent is present, and whether the image
 * style has type 1, decides which visual is shown and which are hidden. Clicks on the whole row
 * report the holder's data to an optional listener.
 */
package com.elberex.core.data.components

import android.view.View
import android.widget.ImageView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.elberex.commonresources.data.api.Image
import com.elberex.core.R
import com.elberex.core.data.ArcSectorComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.ImageStyleComponent
import com.elberex.core.setImage
import com.elberex.core.toModel
import com.elberex.core.view.ArcSectorDiagram
import com.elberex.core.view.TitleDescriptionComponentView

open class MaterialListItemComponentHolder(
        itemView: View,
        listener: OnComponentClickListener? = null
) : ComponentHolder(itemView) {
    private val image: ImageView = itemView.findViewById(R.id.image)
    private val avatar: ImageView = itemView.findViewById(R.id.avatar)
    private val info: TitleDescriptionComponentView = itemView.findViewById(R.id.info)
    private val diagram: ArcSectorDiagram = itemView.findViewById(R.id.diagram)

    /**
     * The listener is attached once. actualData is read when the click happens, so the listener
     * gets whatever data was bound last.
     */
    init {
        listener?.also { clickListener ->
            itemView.setOnClickListener {
                clickListener.onComponentClick(actualData)
            }
        }
    }

    override fun refreshState(componentData: ComponentData) {
        info.setComponent(componentData)
        // Each lookup gives null when the key is missing or the stored value has another type, so
        // a missing component just turns off its branch.
        val arcComponent: ArcSectorComponent? = componentData.data[ArcSectorComponent::class.java] as? ArcSectorComponent
        // style type 1 shows the picture in the round avatar view
        val type: Int? = (componentData.data[ImageStyleComponent::class.java] as? ImageStyleComponent)?.takeIf { it.type == 1 }?.type
        val image: Image? = (componentData.data[ImageComponent::class.java] as? ImageComponent)?.image
        val errorRes: Int? = (componentData.data[ImageErrorComponent::class.java] as? ImageErrorComponent)?.drawableRes
        // The diagram takes priority over images. When an ArcSectorComponent is present, the
        // image, style and error values are ignored and both image views are hidden.
        if (arcComponent != null) {
            diagram.setComponent(componentData, false)
            diagram.isVisible = true
            this.image.isGone = true
            this.avatar.isGone = true
        } else {
            this.image.isVisible = true
            // type is non-null only for style 1. Style 2, or no style at all, falls through to the
            // plain image view. A null image is still passed to setImage together with the error
            // drawable.
            if (type != null) {
                avatar.setImage(image?.toModel(), errorRes)
                avatar.isVisible = true
                this.image.isGone = true
            } else {
                this.image.setImage(image?.toModel(), errorRes)
                this.image.isVisible = true
                avatar.isGone = true
            }
            diagram.isGone = true
        }
    }
}
