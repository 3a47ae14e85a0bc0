/*
 * The centre bar only computes the target time; an implementation carries out the seek.
 */
package com.elberex.core.screens.videoplayer

import com.elberex.core.screens.videoplayer.exoPlayer.ScreenArea

/** Told of the player's centre controls: a rewind or skip ([direction]) to [timeMs], and any touch that keeps the bars shown. */
interface PlayerControlCenterBarClickListener {
    fun onSeekTo(timeMs: Long, direction: ScreenArea, isSeekByOneTap: Boolean)
    fun resetHideBarsTime()
}
