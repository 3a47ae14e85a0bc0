package com.elberex.core.view.image

import android.content.Context
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.elberex.commonresources.data.api.Image

/**
 * An image view that shows a server [Image]. Until the picture loads, and when there is none or it
 * fails, it shows the [placeholder], or else the [errorDesc] icon on its colour. [round] clips it to
 * a circle.
 */
open class ElberexImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var size: Image.Size = Image.Size.ORIGIN

    @set:JvmName("assignPlaceholder")
    var placeholder: Drawable? = null
        set(value) {
            field = value
            load()
        }

    var errorDesc: ErrorDesc? = null
        set(value) {
            field = value
            load()
        }

    @set:JvmName("assignImage")
    var image: Image? = null
        set(value) {
            field = value
            load()
        }

    var round: Boolean = false
        set(value) {
            field = value
            clipToOutline = value
            outlineProvider = if (value) CircleOutline else ViewOutlineProvider.BACKGROUND
        }

    fun setImage(image: Image?) {
        this.image = image
    }

    fun setImage(image: Image?, options: ImageOptions) {
        size = options.size
        round = options.round
        errorDesc = options.errorDesc
        this.image = image
    }

    fun setPlaceholder(drawable: Drawable?) {
        placeholder = drawable
    }

    /** Told when a picture starts loading. */
    protected open fun onImageLoading() {}

    /** Told whether the picture came ([loaded]) or not (none, or it failed). */
    protected open fun onImageResult(loaded: Boolean) {}

    private fun load() {
        onImageLoading()
        ImageLoader.load(this, image?.get(size)?.url, fallback = {
            val error = errorDesc
            when {
                placeholder != null -> {
                    background = null
                    setImageDrawable(placeholder)
                }
                error != null -> {
                    setBackgroundColor(ContextCompat.getColor(context, error.background))
                    setImageResource(error.icon)
                }
                else -> setImageDrawable(null)
            }
        }, onResult = ::onImageResult)
    }

    private object CircleOutline : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setOval(0, 0, view.width, view.height)
        }
    }
}
