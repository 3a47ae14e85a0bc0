/*
 * Keeps the start time of each running metric in a map keyed by Metric. startEvent records the
 * time and tells the performance tracker; stopEvent removes the entry, logs the elapsed
 * milliseconds and tells the tracker. Both methods are synchronized on the manager, so calls from
 * several threads do not interleave on the map.
 */
package com.elberex.core.services.analytics

import android.os.SystemClock
import android.util.Log
import com.elberex.mobileservice.api.MobileService
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Times performance events ([Metric]) from start to stop: each finished event is written to the
 * log (tag "Performance") with its duration and attributes, and each start and stop is handed on
 * to the performance monitoring of the device's mobile services.
 */
@Singleton
class PerformanceManager @Inject constructor(mobileService: MobileService) {
    private val started = mutableMapOf<Metric, Long>()
    private val tracker = mobileService.performanceTracker

    /** Starts [metric]; a second start of a running metric restarts it. */
    @Synchronized
    fun startEvent(metric: Metric) {
        started[metric] = SystemClock.elapsedRealtime()
        tracker.startEvent(metric, emptyMap())
    }

    /** Stops [metric] and records it with [attributes]; a metric never started is ignored. */
    @Synchronized
    fun stopEvent(metric: Metric, vararg attributes: Pair<String, Any>) {
        val start = started.remove(metric) ?: return
        // elapsedRealtime only moves forward, so a start at 1000 and a stop at 1350 log 350ms even
        // if the wall clock changes in between.
        val duration = SystemClock.elapsedRealtime() - start
        Log.i(TAG, "${metric.name} ${duration}ms ${attributes.joinToString { "${it.first}=${it.second}" }}".trimEnd())
        tracker.stopEvent(metric, attributes.toMap())
    }

    private companion object {
        const val TAG = "Performance"
    }
}
