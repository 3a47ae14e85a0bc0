/*
 * Draws a grey 270° track and then paints the sectors over it end to end from the same start
 * angle. setValues and setComponent store the data and invalidate, so onDraw repaints; every arc
 * uses one stroke paint and one oval recomputed on each draw.
 */
package com.elberex.core.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.elberex.core.R
import com.elberex.core.color
import com.elberex.core.data.ArcSectorComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.dp

/**
 * An open ring (a 270° arc) split into coloured sectors, one per [SectorItem], each as long as its
 * count's share of [maxCount]; the part no sector fills stays grey. [setValues] with center draws
 * the ring in the middle of the view, otherwise at its start (left) side.
 */
class ArcSectorDiagram @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The denominator of every sector's share; at 0 or below only the grey track is drawn.
     */
    var maxCount: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    private var sectors: List<SectorItem> = emptyList()
    private var center = false
    /**
     * The stroke width, also used to inset the oval.
     */
    private val stroke = context.dp(6f)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
    }
    private val oval = RectF()

    fun setValues(values: ArrayList<SectorItem>, center: Boolean = false) {
        sectors = values
        this.center = center
        invalidate()
    }

    /** Takes the sectors and their maximum from the data's [ArcSectorComponent]. */
    fun setComponent(componentData: ComponentData, center: Boolean) {
        val arc = componentData.data[ArcSectorComponent::class.java] as? ArcSectorComponent
        // A missing component gives maxCount 0 and no sectors, so only the track shows.
        maxCount = arc?.maxCount ?: 0
        setValues(ArrayList(arc?.sectors.orEmpty()), center)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The ring fits a square of the smaller content side; with no room, nothing is drawn.
        val size = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        if (size <= 0f) return
        // When centred, the ring uses the whole width; otherwise it starts at the left padding.
        // Vertically it is always centred in the full height.
        val left = if (center) (width - size) / 2f else paddingLeft.toFloat()
        val top = (height - size) / 2f
        // The stroke is drawn centred on the arc, so insetting by half its width keeps the ring
        // inside the square.
        oval.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2)

        paint.color = context.color(R.color.stub)
        // Angles run clockwise from 3 o'clock: 135° is lower left, and 270° later the arc ends at
        // lower right, which leaves the gap at the bottom.
        canvas.drawArc(oval, START_ANGLE, SWEEP, false, paint)
        // This return also stops the division below from dividing by zero.
        if (maxCount <= 0) return
        var angle = START_ANGLE
        sectors.forEach { sector ->
            val sweep = SWEEP * sector.count / maxCount
            paint.color = sector.color
            canvas.drawArc(oval, angle, sweep, false, paint)
            angle += sweep
        }
    }

    private companion object {
        const val START_ANGLE = 135f
        const val SWEEP = 270f
    }
}
