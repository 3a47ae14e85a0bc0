package com.elberex.core.screens.videoplayer.exoPlayer.adapter

import com.elberex.core.data.components.OnComponentClickListener

/** The playback speeds to choose from; a choice goes to the listener with [ACTION]. */
class SpeedPlayerAdapter(listener: OnComponentClickListener) : PlayerChoiceAdapter(listener, ACTION) {
    companion object {
        const val ACTION = "speed"
    }
}
