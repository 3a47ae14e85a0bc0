/*
 * Shows a single ImagePreview image. A tap forwards the bound item to the listener together with
 * whether the image has finished loading. If it has not, the load is started again, while update
 * only sets the image and ignores other item types.
 */
package com.elberex.certification.widgets.answers.mcq

import android.view.View
import com.elberex.certification.R
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.core.view.ElberexImageProgressComponentView

internal class ImagePreviewViewHolder(
    view: View,
    listener: SelectionListener<Item>
) : AnswersViewHolder<Item>(view) {

    private val image: ElberexImageProgressComponentView = view.findViewById(R.id.preview_image)

    init {
        image.setOnClickListener {
            actualItem?.also {
                listener.onSelect(it, absoluteAdapterPosition, image.isImageLoaded)
            }
            if (!image.isImageLoaded) {
                // Retries loading from the bound item's image when the earlier load has not
                // completed.
                image.setImage((actualItem as ImagePreview).image)
            }
        }
    }

    override fun update(item: Item) {
        if (item is ImagePreview) {
            image.setImage(item.image)
        }
    }
}
