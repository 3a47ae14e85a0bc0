package com.elberex.core.services

/**
 * Sends what the app keeps to send later (its statistics: views and results gathered offline)
 * and tells its listeners how that went.
 */
interface FullSyncService {
    /** Whether something waits to be sent. */
    val hasStatistics: Boolean

    fun addListener(listener: FullSyncListener)

    fun removeListener(listener: FullSyncListener)

    /** Tells the listeners whether a sync is needed: [FullSyncListener.onSyncFailed] when it is. */
    fun refreshUpdateState()

    fun sync()

    /** Syncs, telling [listener] as well. */
    fun sync(listener: FullSyncListener)
}
