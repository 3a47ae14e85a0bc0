/*
 * Keeps one start time per key in a map, and both methods guard it with the instance lock because
 * the single instance is shared.
 */
package com.elberex.core.utils

import android.os.SystemClock
import javax.inject.Inject
import javax.inject.Singleton

/** Named stopwatches: [startEvent] starts one, [checkPointEvent] reads it without stopping it. */
@Singleton
class TimeLogger @Inject constructor() {
    private val starts = mutableMapOf<String, Long>()

    @Synchronized
    fun startEvent(key: String) {
        // elapsedRealtime keeps counting through deep sleep and ignores clock changes; starting a
        // key again resets it.
        starts[key] = SystemClock.elapsedRealtime()
    }

    /** Milliseconds since [key] was started, or -1 when it never was. */
    @Synchronized
    fun checkPointEvent(key: String): Long =
        starts[key]?.let { SystemClock.elapsedRealtime() - it } ?: -1
}
