package com.elberex.core.screens.videoplayer.volume_chahge_manager

import javax.inject.Inject
import javax.inject.Singleton

/** The players on screen that want the volume keys. */
@Singleton
class VolumeStateChangeManager @Inject constructor() {
    private val listeners = LinkedHashSet<VolumeChangeListener>()

    fun addListener(listener: VolumeChangeListener) {
        listeners += listener
    }

    fun removeListener(listener: VolumeChangeListener) {
        listeners -= listener
    }
}
