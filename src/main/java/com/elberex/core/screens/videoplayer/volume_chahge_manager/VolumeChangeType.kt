package com.elberex.core.screens.videoplayer.volume_chahge_manager

/** Which volume key was pressed. */
enum class VolumeChangeType { VOLUME_UP, VOLUME_DOWN }
