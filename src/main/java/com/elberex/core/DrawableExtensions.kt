/*
 * Tints a drawable with a colour resource resolved through the given context.
 */
package com.elberex.core

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.core.graphics.drawable.DrawableCompat

/** Tints the drawable in place with the colour resource [color]. */
fun Drawable.tint(context: Context, @ColorRes color: Int) {
    // The drawable itself is changed, not a copy of it.
    DrawableCompat.setTint(this, context.color(color))
}
