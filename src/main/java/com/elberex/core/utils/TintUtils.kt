/*
 * Loads a drawable resource and tints it. mutate gives the drawable its own state, so the tint
 * does not appear on other drawables loaded from the same resource.
 */
package com.elberex.core.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Drawable tinting by resource ids.
 */
object TintUtils {
    /** A copy of drawable [drawableRes] tinted with colour [colorRes]; null when there is no such drawable. */
    fun setDrawableTint(context: Context, @DrawableRes drawableRes: Int, @ColorRes colorRes: Int): Drawable? =
        ContextCompat.getDrawable(context, drawableRes)?.mutate()?.let { drawable ->
            DrawableCompat.wrap(drawable).also { DrawableCompat.setTint(it, ContextCompat.getColor(context, colorRes)) }
        }
}
