/*
 * Holds a state label over a horizontal 0 to 100 bar. Callers compute the percent with
 * getCurrentVolumePercentage, classify it with getVolumeState, and then push the number to the bar
 * and the state to the label. The view itself never reads or listens to the volume.
 */
package com.elberex.core.screens.videoplayer

import android.content.Context
import android.media.AudioManager
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.elberex.core.R

/** The volume level over a full-screen video: a bar of the percent and a word for its state. */
class PlayerControlVolumeBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Off, low (under half) or high. */
    enum class VolumeState { MUTE, LOW, HIGH }

    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private val state = TextView(context)

    init {
        orientation = VERTICAL
        addView(state)
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** The music stream's volume in percent of its maximum. */
    fun getCurrentVolumePercentage(audioManager: AudioManager): Int {
        // The maximum is clamped to at least 1, so a maximum of 0 cannot cause a division by zero.
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
        // Integer division rounds down: a volume of 7 of 15 gives 46, which getVolumeState calls
        // LOW.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max
    }

    fun getVolumeState(percent: Int): VolumeState = when {
        percent <= 0 -> VolumeState.MUTE
        percent < 50 -> VolumeState.LOW
        else -> VolumeState.HIGH
    }

    fun setupVolumeIndicator(percent: Int) {
        // Sets only the content description for accessibility. The bar's fill changes through
        // setVolumeLevel.
        bar.contentDescription = context.getString(R.string.player_volume_text, percent)
    }

    fun setVolumeLevel(percent: Int) {
        bar.progress = percent
    }

    fun setCurrentVolumeState(volumeState: VolumeState) {
        // The label is the enum name in lower case, for example "mute".
        state.text = volumeState.name.lowercase()
    }
}
