/*
 * Times and positions are milliseconds from the start of the video.
 */
package com.elberex.core.screens.videoplayer

/** Told of a player bar's progress: the position while playing, and the user dragging it ([seekTo] once let go). */
interface OnVideoProgressChange {
    fun seekTo(timeMs: Long)
    fun onProgressChanged(value: Long)
    fun onSeekInProcess()
    fun onSeekFinish()
}
