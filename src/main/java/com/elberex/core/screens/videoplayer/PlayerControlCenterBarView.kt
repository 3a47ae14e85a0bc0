/*
 * Builds rewind, play/pause, a loading circle and skip in code, centred. Rewind and skip read the
 * player's current position, move it by SEEK_STEP_MS and hand the target to the bar handler rather
 * than seeking themselves. The buttons pass oneTap true, while the public one-argument seek
 * methods pass false. Play/pause toggles playWhenReady on the player directly. Without a player,
 * seeks and the toggle do nothing.
 */
package com.elberex.core.screens.videoplayer

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.elberex.core.R
import com.elberex.core.screens.videoplayer.exoPlayer.ScreenArea
import com.google.android.exoplayer2.Player

/**
 * The player's centre controls: rewind and skip by [SEEK_STEP_MS], play/pause, and a circle while
 * the video loads. Seeks go to the handler, which moves the player.
 */
open class PlayerControlCenterBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var player: Player? = null
    private var barHandler: PlayerControlCenterBarClickListener? = null
    private val playPause = Button(context)
    private val progress = ProgressBar(context).apply { visibility = View.GONE }

    init {
        gravity = Gravity.CENTER
        addView(Button(context).apply {
            id = R.id.rewind
            setText(R.string.player_rewind_button)
            setOnClickListener { seekPrevDoubleTap(ScreenArea.LEFT, true) }
        })
        addView(playPause.apply {
            id = R.id.play_pause
            setOnClickListener {
                // The label is not changed here; it changes only through setPlayPauseButton.
                player?.let { it.playWhenReady = !it.playWhenReady }
                barHandler?.resetHideBarsTime()
            }
        })
        addView(progress)
        addView(Button(context).apply {
            id = R.id.skip
            setText(R.string.player_skip_button)
            setOnClickListener { seekForwardDoubleTap(ScreenArea.RIGHT, true) }
        })
        // The bar starts showing the play label.
        setPlayPauseButton(false)
    }

    fun setPlayer(player: Player) {
        this.player = player
    }

    fun setPlayerControlCenterBarHandler(handler: PlayerControlCenterBarClickListener) {
        barHandler = handler
    }

    /**
     * Same seek as the rewind button, but reported with isSeekByOneTap false.
     */
    fun seekPrevDoubleTap(area: ScreenArea) = seekPrevDoubleTap(area, false)

    fun seekForwardDoubleTap(area: ScreenArea) = seekForwardDoubleTap(area, false)

    private fun seekPrevDoubleTap(area: ScreenArea, oneTap: Boolean) {
        val position = player?.currentPosition ?: return
        // Clamped at the start: a position of 4,000 gives 0, and 25,000 gives 15,000.
        barHandler?.onSeekTo((position - SEEK_STEP_MS).coerceAtLeast(0), area, oneTap)
    }

    private fun seekForwardDoubleTap(area: ScreenArea, oneTap: Boolean) {
        val position = player?.currentPosition ?: return
        // Not clamped to the duration, which this class does not know. A position of 25,000 gives
        // 35,000.
        barHandler?.onSeekTo(position + SEEK_STEP_MS, area, oneTap)
    }

    /** Shows pause while [isPlaying], play otherwise. */
    fun setPlayPauseButton(isPlaying: Boolean) {
        playPause.setText(if (isPlaying) R.string.player_pause_button else R.string.player_play_button)
    }

    fun fadeInProgress() {
        progress.visibility = View.VISIBLE
    }

    fun fadeOutProgress() {
        progress.visibility = View.GONE
    }

    companion object {
        /**
         * Ten seconds per rewind or skip.
         */
        const val SEEK_STEP_MS = 10_000L
    }
}
