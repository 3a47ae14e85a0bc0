package com.elberex.core.screens.videoplayer.exoPlayer

/** The part of the video a tap falls in: the left third rewinds, the right third skips ahead. */
enum class ScreenArea { LEFT, CENTER, RIGHT }
