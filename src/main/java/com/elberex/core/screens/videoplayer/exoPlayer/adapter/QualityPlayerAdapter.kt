package com.elberex.core.screens.videoplayer.exoPlayer.adapter

import com.elberex.core.data.components.OnComponentClickListener

/** The qualities of a video to choose from; a choice goes to the listener with [ACTION]. */
class QualityPlayerAdapter(listener: OnComponentClickListener) : PlayerChoiceAdapter(listener, ACTION) {
    companion object {
        const val ACTION = "quality"
    }
}
