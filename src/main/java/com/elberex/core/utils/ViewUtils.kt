/*
 * Renders a detached view into a bitmap drawable by measuring, laying out and drawing it by hand.
 */
package com.elberex.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View

/** View helpers. */
object ViewUtils {

    /** Lays [view] out at its own size and draws it into a drawable (e.g. a menu icon from a layout). */
    @JvmStatic
    fun convertLayoutToImage(context: Context, view: View): Drawable {
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        // UNSPECIFIED on both axes lets the view take whatever size it wants.
        view.measure(unspecified, unspecified)
        // Each side is at least 1 pixel, because createBitmap rejects a zero width or height.
        val width = view.measuredWidth.coerceAtLeast(1)
        val height = view.measuredHeight.coerceAtLeast(1)
        // Without a layout the view has no bounds, and draw would render nothing.
        view.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return BitmapDrawable(context.resources, bitmap)
    }
}
