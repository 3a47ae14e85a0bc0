/*
 * Base for a module's synchronization step. Subclasses must list their preload files, and may
 * override sendData, whose default reports completion at once.
 */
package com.elberex.core.new_support_services

import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.downloadable.Downloadable

/**
 * A module's part of a synchronization: it sends what the module keeps for the server
 * ([sendData]) and names the files to download ahead for offline use ([getDataForPreload]).
 */
abstract class SupportSynchronizable(val moduleId: Int) {

    /** Sends the module's pending data, then tells [listener]; by default there is none to send. */
    open fun sendData(listener: UpdateListener) {
        // There is nothing to send, so the end is reported straight away.
        listener.onEndUpdate()
    }

    abstract fun getDataForPreload(): List<Downloadable>
}
