/*
 * Builds its children in code and lays them out in a row, with the seek bar taking the spare
 * width. A Runnable on the main-thread Handler runs every 500 ms from attach to detach. It copies
 * the player's duration and position into the seek bar (in whole seconds) and the time label, and
 * reports the position to the progress listener. Drags of the seek bar are reported when they
 * start and end, and the release is converted back to milliseconds. Markers are stored as
 * millisecond positions and drawn over the seek bar after the children.
 */
package com.elberex.core.screens.videoplayer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.elberex.core.R
import com.google.android.exoplayer2.Player

/**
 * The player's bottom bar: the position and duration, a seek bar, the buffering circle, and the
 * quality and speed buttons (their clicks go to the listener given with [setOnClickListener]).
 * While attached it reads the player's position twice a second.
 */
open class PlayerControlBottomBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Subclasses may override these to give the buttons other ids. They are applied in
     * onFinishInflate and onAttachedToWindow.
     */
    protected open val qualityId: Int get() = R.id.quality
    protected open val speedId: Int get() = R.id.speed

    private var player: Player? = null
    private var progressListener: OnVideoProgressChange? = null
    private val time = TextView(context)
    private val seekBar = SeekBar(context)
    private val buffering = ProgressBar(context).apply { visibility = View.GONE }
    private val quality = Button(context)
    private val speed = Button(context)
    private val ticker = Handler(Looper.getMainLooper())
    private val markers = mutableListOf<Long>()
    private val markerPaint = Paint().apply { color = Color.rgb(255, 160, 0) }
    /**
     * Half width of 2 dp in pixels, so each marker is 4 dp wide.
     */
    private val markerHalfWidth = resources.displayMetrics.density * 2
    private val tick = object : Runnable {
        override fun run() {
            player?.let { player ->
                val duration = player.duration.coerceAtLeast(0)
                // The duration is clamped to 0 first, so an unknown, negative duration gives an
                // empty bar. For example, 125,400 ms gives max 125, and a position of 61,900 ms
                // gives progress 61.
                seekBar.max = (duration / 1000).toInt()
                seekBar.progress = (player.currentPosition / 1000).toInt()
                time.text = context.getString(R.string.player_time_text, format(player.currentPosition), format(duration))
                progressListener?.onProgressChanged(player.currentPosition)
            }
            // Markers are redrawn on every tick because their x depends on the duration, which
            // dispatchDraw reads and which may become known only after they were added.
            if (markers.isNotEmpty()) invalidate()
            // Rescheduling keeps the loop going until onDetachedFromWindow removes it.
            ticker.postDelayed(this, 500)
        }
    }

    init {
        orientation = HORIZONTAL
        addView(time)
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(buffering)
        addView(quality)
        addView(speed)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress set by the tick lands here too. Only the start and end of a touch are
            // reported.
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) = Unit

            override fun onStartTrackingTouch(bar: SeekBar) {
                progressListener?.onSeekInProcess()
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                // Seconds are turned back to milliseconds, so a seek lands on a whole second;
                // progress 61 seeks to 61,000.
                progressListener?.seekTo(bar.progress * 1000L)
                progressListener?.onSeekFinish()
            }
        })
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        quality.id = qualityId
        speed.id = speedId
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The ids are applied again on attach, so the buttons carry qualityId and speedId whether
        // or not the view was inflated from XML.
        quality.id = qualityId
        speed.id = speedId
        ticker.post(tick)
    }

    override fun onDetachedFromWindow() {
        // Without this the Handler would keep posting the tick after the view is gone.
        ticker.removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    fun setPlayer(player: Player) {
        this.player = player
    }

    fun setOnProgressChangeListener(listener: OnVideoProgressChange) {
        progressListener = listener
    }

    /** The quality and speed buttons report their clicks to [listener]. */
    override fun setOnClickListener(listener: OnClickListener?) {
        // Both buttons share one listener, which can tell them apart by their ids. A listener set
        // on the bar itself is never installed on the bar.
        quality.setOnClickListener(listener)
        speed.setOnClickListener(listener)
    }

    /** The quality button's label (HD or SD); hidden when the video has one quality only. */
    fun setQualityText(text: String?) {
        // A null text hides the button; the text is still assigned.
        quality.visibility = if (text == null) View.GONE else View.VISIBLE
        quality.text = text
    }

    fun setSpeedText(text: String) {
        speed.text = text
    }

    fun showBuffering(show: Boolean) {
        buffering.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Marks a point of the video, at [timeMs] from its start, on the seek bar (an interaction's place). */
    fun addMarker(timeMs: Long) {
        markers += timeMs
        invalidate()
    }

    fun clearMarkers() {
        markers.clear()
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Nothing is drawn without a player or while the duration is not positive.
        val duration = player?.duration?.takeIf { it > 0 } ?: return
        val width = seekBar.width - seekBar.paddingLeft - seekBar.paddingRight
        markers.forEach {
            // For example, with the seek bar's left at 40, left padding 16, inner width 400 and a
            // marker at 30,000 of 120,000 ms, x is 156. A marker past the duration is drawn at the
            // end.
            val x = seekBar.left + seekBar.paddingLeft + width * it.coerceAtMost(duration) / duration.toFloat()
            canvas.drawRect(x - markerHalfWidth, seekBar.top.toFloat(), x + markerHalfWidth, seekBar.bottom.toFloat(), markerPaint)
        }
    }

    /**
     * Minutes are not wrapped into hours: 125,400 ms gives "2:05" and 3,725,000 ms gives "62:05".
     */
    private fun format(ms: Long): String = "%d:%02d".format(ms / 60000, ms / 1000 % 60)
}
