package com.elberex.discover.screens.details.frame_player

import android.content.Context
import android.util.AttributeSet
import com.elberex.core.screens.videoplayer.PlayerControlCenterBarView

/** The centre controls of the framed (not full-screen) discover player. */
class FramePlayerControlCenterBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PlayerControlCenterBarView(context, attrs)
