/*
 * Image view that uses a MATRIX scale type to scale its drawable until it covers the screen size,
 * centers it horizontally, and places it vertically at the top, center or bottom, as set by
 * relative_position or setRelativePosition. The matrix is rebuilt whenever the view's size
 * changes.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.elberex.core.R
import kotlin.math.max

class ElberexAuthorizationCropImageView : AppCompatImageView {
    private var relativePosition = RelativePosition.TOP

    constructor(context: Context) : super(context) {
        scaleType = ImageView.ScaleType.MATRIX
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        scaleType = ImageView.ScaleType.MATRIX
        init(attrs)
    }

    public fun init(attrs: AttributeSet?) {
        if (attrs != null) {
            // A missing relative_position attribute falls back to TOP's value.
            val a = context.theme.obtainStyledAttributes(attrs, R.styleable.ElberexAuthorizationCropImageView, 0, 0)
            try {
                val relativePositionString = a.getString(R.styleable.ElberexAuthorizationCropImageView_relative_position)
                    ?: RelativePosition.TOP.value
                relativePosition = RelativePosition.getRelativePosition(relativePositionString)
            } finally {
                a.recycle()
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        recomputeImgMatrix()
    }

    public fun setRelativePosition(position: String) {
        setRelativePosition(RelativePosition.getRelativePosition(position))
    }

    public fun setRelativePosition(position: RelativePosition) {
        relativePosition = position

        invalidate()
    }

    // Scales the image to cover the screen and aligns it vertically by relativePosition
    private fun recomputeImgMatrix() {
        val matrix = imageMatrix
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels
        val drawable = drawable ?: return
        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight

        // The larger ratio covers both screen sides, e.g. a 1000 by 1000 image on a 1080 by 2340
        // screen scales by 2.34.
        val scale: Float = max(
            screenWidth.toFloat() / drawableWidth.toFloat(),
            screenHeight.toFloat() / drawableHeight.toFloat()
        )
        // dx and dy are the negative overflow beyond the view: a 2340 px wide scaled image in a
        // 1080 px view gives dx -1260, which is halved to -630 to center it.
        var dy = -(drawableHeight * scale - this.height)
        val dx = -(drawableWidth * scale - this.width)

        // TOP pins the image's top edge, CENTER splits the vertical overflow in half, and BOTTOM
        // keeps the full shift so the bottom edges line up.
        when (relativePosition) {
            RelativePosition.TOP -> dy = 0f
            RelativePosition.CENTER -> dy /= 2f
            RelativePosition.BOTTOM -> dy
        }
        matrix.setScale(scale, scale)
        matrix.postTranslate(dx / 2f, dy)
        imageMatrix = matrix
    }
}
