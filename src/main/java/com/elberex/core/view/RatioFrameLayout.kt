/*
 * A FrameLayout whose height is forced to follow its measured width at a ratioX:ratioY proportion.
 * The ratio comes from XML attributes and otherwise defaults to 16:9.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.elberex.core.R

class RatioFrameLayout : FrameLayout {
    /**
     * These defaults stay in effect for the context-only constructor, which skips init, and for
     * any attribute missing from the XML.
     */
    private var ratioX: Float = 16f
    private var ratioY: Float = 9f

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    fun init(context: Context, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout)
        try {
            ratioX = array.getDimension(R.styleable.RatioFrameLayout_rfl_ratio_x, ratioX)
            ratioY = array.getDimension(R.styleable.RatioFrameLayout_rfl_ratio_y, ratioY)
        } finally {
            // Recycling in finally releases the typed array even if reading an attribute throws.
            array.recycle()
        }
    }

    // Height is derived from the measured width using the ratioX:ratioY aspect ratio
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // The height mode is taken from the width spec, so the computed height inherits the
        // width's mode. The incoming heightMeasureSpec is ignored entirely.
        val heightMode = View.MeasureSpec.getMode(widthMeasureSpec)
        // Width 1080 at 16:9 gives 1080 * 9 / 16 = 607.5, which toInt truncates to 607.
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec((width * ratioY / ratioX).toInt(), heightMode))
    }
}
