/*
 * Adds two switches to ElberexImageView. The style makes the image round or square, and the
 * placeholder resource is turned into the drawable the base view shows when no image is loaded.
 * Java callers use the explicit setStyle and setPlaceholderRes methods.
 */
package com.elberex.commonresources.views

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.elberex.core.view.image.ElberexImageView

/**
 * The image of list rows and headers: an [ElberexImageView] in one of two [Style]s, a circle
 * (avatars) or a square.
 */
open class ElberexImageComponentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ElberexImageView(context, attrs, defStyleAttr) {

    enum class Style { Circle, Squad }

    /** Told how a picture's loading goes; [onSuccess] and [onError] get the placeholder. */
    interface GlideListener {
        fun onStart()

        fun onSuccess(placeholder: Drawable?)

        fun onError(placeholder: Drawable?)
    }

    /**
     * The JVM name assignStyle keeps the property setter from clashing with the explicit setStyle
     * method, which has the same signature.
     */
    @set:JvmName("assignStyle")
    var style: Style = Style.Squad
        set(value) {
            field = value
            // Only Circle rounds the image; Squad leaves it square.
            round = value == Style.Circle
        }

    fun setStyle(style: Style) {
        this.style = style
    }

    /** The drawable shown while there is no image (or it failed); 0 shows none. */
    @set:JvmName("assignPlaceholderRes")
    var placeholderRes: Int = 0
        set(value) {
            field = value
            // A resource id of 0 clears the placeholder; any other id is loaded from the view's
            // context.
            placeholder = if (value != 0) ContextCompat.getDrawable(context, value) else null
        }

    fun setPlaceholderRes(@DrawableRes res: Int) {
        placeholderRes = res
    }
}
