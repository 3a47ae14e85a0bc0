/*
 * Shadows AudioTrack so its playback head advances with SystemClock while the track plays. play
 * starts a clock, native_pause banks the elapsed time in playedMs, and flush sets it back to zero.
 * The reported head is the smaller of the frames written and the elapsed time in frames, so it
 * never runs past the data.
 */
package com.elberex

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * The start command's loudspeaker: Robolectric's audio track takes what is written at once, so a
 * player whose clock is its audio track would play to the end in one step. Here the playback head
 * moves with the device's clock while the track plays, as a device's audio hardware would.
 */
@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var playedMs = 0L
    private var playingSince: Long? = null

    /**
     * Banked time plus the current run, if the track is playing.
     */
    private fun played() = playedMs + (playingSince?.let { SystemClock.elapsedRealtime() - it } ?: 0L)

    @Implementation
    override fun getPlaybackHeadPosition(): Int =
        minOf(super.getPlaybackHeadPosition().toLong(), played() * track.sampleRate / 1000).toInt()

    @Implementation
    override fun play() {
        super.play()
        // Calling play while already playing keeps the original start time.
        if (playingSince == null) playingSince = SystemClock.elapsedRealtime()
    }

    @Implementation
    protected fun native_pause() {
        playedMs = played()
        playingSince = null
    }

    @Implementation
    override fun flush() {
        super.flush()
        playedMs = 0
        // A flush during playback restarts the running clock from now, so the head counts again
        // from 0.
        if (playingSince != null) playingSince = SystemClock.elapsedRealtime()
    }
}
