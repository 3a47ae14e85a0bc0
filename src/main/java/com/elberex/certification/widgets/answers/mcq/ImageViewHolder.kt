/*
 * Binds an ImageAnswer as a selectable image. The holder registers as the image view's load
 * listener: onStart hides the select controls and zoom icon, onSuccess shows them, and after an
 * error they stay hidden. Tapping the image sends the answer's ImagePreview to the listener and
 * retries an unfinished load, while tapping select toggles selection. update applies the view
 * state through applyViewState with isQuestionCorrect, then copies the select view's selected,
 * activated and enabled states onto the image and selectImage.
 */
package com.elberex.certification.widgets.answers.mcq

import android.graphics.drawable.Drawable
import android.view.View
import com.elberex.certification.R
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.Item
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.view.ElberexImageProgressComponentView

internal class ImageViewHolder(
    view: View,
    listener: SelectionListener<Item>,
    private val isQuestionCorrect: Boolean
) : AnswersViewHolder<Item>(view), ElberexImageComponentView.GlideListener {

    private val image: ElberexImageProgressComponentView = view.findViewById(R.id.image)
    private val select: View = view.findViewById(R.id.select)
    private val selectImage: View = view.findViewById(R.id.select_image)
    private val zoomIcon: View = view.findViewById(R.id.btn_lupa)

    init {
        image.addListener(this)
        image.setOnClickListener {
            val item = actualItem
            if (item is ImageAnswer) {
                val image = item.imagePreview
                // The listener receives the preview, not the answer, plus whether the image has
                // loaded.
                listener.onSelect(image, absoluteAdapterPosition, this.image.isImageLoaded)
                if (!this.image.isImageLoaded) {
                    this.image.setImage(image.image)
                }
            }
        }
        select.setOnClickListener {
            actualItem?.also {
                (it as ImageAnswer).isSelected = !isSelected
                listener.onSelect(it, absoluteAdapterPosition, !isSelected)
            }
        }
    }

    override fun update(item: Item) {
        if (item is ImageAnswer) {
            item.isSelected = isSelected
            image.setImage(item.imagePreview.image)
            applyViewState(select, isQuestionCorrect)
            image.isSelected = select.isSelected
            // Unselected marks are dimmed to 60% opacity.
            selectImage.alpha = if (select.isSelected) 1f else 0.6f
            selectImage.isSelected = select.isSelected
            selectImage.isActivated = select.isActivated
            selectImage.isEnabled = select.isEnabled
        }
    }

    override fun onStart() {
        // Hidden while loading, so the controls cannot be used until the image has appeared.
        select.visibility = View.GONE
        selectImage.visibility = View.GONE
        zoomIcon.visibility = View.GONE
    }

    override fun onSuccess(placeholder: Drawable?) {
        select.visibility = View.VISIBLE
        selectImage.visibility = View.VISIBLE
        zoomIcon.visibility = View.VISIBLE
    }

    override fun onError(placeholder: Drawable?) {
        //ignore
    }

}
