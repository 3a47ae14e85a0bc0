package com.elberex.core.screens.videoplayer.volume_chahge_manager

/** Told of the volume keys while a player is on screen. */
interface VolumeChangeListener {
    fun volumeChanged(type: VolumeChangeType)
}
