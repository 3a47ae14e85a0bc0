/*
 * Gives the shared bottom bar the framed layout's quality and speed button ids through two
 * overridden properties. Everything else comes from the base bar.
 */
package com.elberex.discover.screens.details.frame_player

import android.content.Context
import android.util.AttributeSet
import com.elberex.core.screens.videoplayer.PlayerControlBottomBarView
import com.elberex.discover.R

/** The bottom bar of the framed (not full-screen) discover player; its buttons are frame_quality and frame_speed. */
class FramePlayerControlBottomBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PlayerControlBottomBarView(context, attrs) {
    override val qualityId: Int get() = R.id.frame_quality
    override val speedId: Int get() = R.id.frame_speed
}
