package com.elberex.core.screens.videoplayer.video_quality

/** A video's quality: standard or high definition. */
enum class Quality { SD, HD }
