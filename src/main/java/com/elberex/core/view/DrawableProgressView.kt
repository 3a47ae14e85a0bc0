/*
 * Draws progress as a row of max equal cells, each painted with either the progress or the
 * background layer of a LayerDrawable given as android:progressDrawable. The cell size starts at
 * the drawable's intrinsic size, and onMeasure recomputes its width as width / max when the width
 * is exact. onDraw paints the cells from left to right, and Gravity END fills them from the right.
 * When a ProgressListener is set, touches turn the x position into a progress value, store it and
 * report it.
 */
package com.elberex.core.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import androidx.annotation.IntRange
import androidx.core.graphics.drawable.DrawableCompat
import com.elberex.core.R

class DrawableProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val drawablePadding = Rect()

    /**
     * Size of one cell; onDraw uses only its width and height.
     */
    private val progressSize = Rect()

    private var progressDrawable: Drawable? = null
    private var backgroundProgressDrawable: Drawable? = null

    private var progressTint: ColorStateList? = null

    private var progress: Int = 0

    /**
     * Number of cells, also the divisor for the cell width in onMeasure.
     */
    private var max: Int = 5

    private var gravity: Int = Gravity.START
    private var progressListener: ProgressListener? = null

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.DrawableProgressView)
            try {
                val drawable: Drawable? = a.getDrawable(R.styleable.DrawableProgressView_android_progressDrawable)
                if (drawable != null && drawable is LayerDrawable) {
                    progressDrawable = drawable.findDrawableByLayerId(android.R.id.progress)
                    backgroundProgressDrawable = drawable.findDrawableByLayerId(android.R.id.background)
                    (backgroundProgressDrawable ?: progressDrawable)?.let {
                        // The background layer sets the cell size when it exists, otherwise the
                        // progress layer does; without a LayerDrawable the cell stays 0 by 0.
                        progressSize.set(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                    }
                }

                max = a.getInt(R.styleable.DrawableProgressView_android_max, max)
                progress = a.getInt(R.styleable.DrawableProgressView_android_progress, progress)
                progressTint = a.getColorStateList(R.styleable.DrawableProgressView_android_progressTint)
                gravity = a.getInt(R.styleable.DrawableProgressView_android_gravity, gravity)

            } finally {
                a.recycle()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // E.g. 24 px cells with max 5 want 120 px wide and 24 px high.
        val desiredWidth: Int = progressSize.width() * max
        val desiredHeight = progressSize.height()
        val heightSpec = MeasureSpec.getMode(heightMeasureSpec)
        val widthSpec = MeasureSpec.getMode(widthMeasureSpec)

        val widthComputedSize = getSize(widthSpec, widthSize, desiredWidth)
        val heightComputedSize: Int = getSize(heightSpec, heightSize, desiredHeight)
        setMeasuredDimension(widthComputedSize, heightComputedSize)
        // An exact width stretches the cells to fill it: 300 px with max 5 gives 60 px cells.
        if (widthSpec == MeasureSpec.EXACTLY) {
            progressSize.left = 0
            progressSize.right = measuredWidth / max
        }
    }

    /**
     * AT_MOST caps the desired size at the offered size, EXACTLY takes the offered size, and
     * UNSPECIFIED takes the desired size.
     */
    private fun getSize(measureSpec: Int, sizeSpec: Int, desiredSize: Int) =
        when (measureSpec) {
            MeasureSpec.AT_MOST -> Math.min(desiredSize, sizeSpec)
            MeasureSpec.EXACTLY -> sizeSpec
            else -> desiredSize
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val progressWidth = progressSize.width()
        val progressHeight = progressSize.height()
        for (i in 1..max) {
            val startX = (i - 1) * progressWidth

            // With END gravity the progress fills from the right side
            val drawable = when {
                gravity == Gravity.END -> {
                    // E.g. max 5 and progress 2: cells 1 to 3 get the background and cells 4 and 5
                    // get the progress drawable.
                    if (i <= max - progress) backgroundProgressDrawable else progressDrawable
                }
                else -> {
                    if (i <= progress) progressDrawable else backgroundProgressDrawable
                }
            }

            if (drawable != null) {
                // The drawable's padding insets it inside its cell, and the view's drawable state
                // and progressTint are applied before each draw.
                drawable.getPadding(drawablePadding)
                drawable.state = drawableState
                DrawableCompat.setTintList(drawable, progressTint)
                drawable.setBounds(
                    startX + drawablePadding.left,
                    0 + drawablePadding.top,
                    startX + progressWidth - drawablePadding.right,
                    progressHeight - drawablePadding.bottom,
                )
                drawable.draw(canvas)
            }
        }
    }

    fun setProgress(@IntRange(from = 0) progress: Int) {
        this.progress = progress
        invalidate()
    }

    fun setMax(@IntRange(from = 1) max: Int) {
        this.max = max
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val progressChangeListener = this.progressListener
        // Without a listener the view keeps the default touch handling.
        if (progressChangeListener == null || event == null) return super.onTouchEvent(event)

        // The touch x is shifted by half a cell before dividing by the view width, e.g. x 100,
        // cell 60, width 300: (100 + 30) / 300 ≈ 0.43, and 0.43 × 5 truncates to progress 2.
        val progressPerc = (event.x + progressSize.centerX()) / width
        // END gravity mirrors the fraction, so touches near the right edge give higher progress.
        val direction = if (gravity == Gravity.END) 1f - progressPerc else progressPerc
        val progress = (direction * max).toInt()

        setProgress(progress)
        progressChangeListener.onProgressChanged(this.progress, max)

        // Consuming the down event keeps later move events coming, so dragging keeps updating
        // progress.
        return true
    }

    fun setProgressListener(listener: ProgressListener) {
        this.progressListener = listener
    }
}
