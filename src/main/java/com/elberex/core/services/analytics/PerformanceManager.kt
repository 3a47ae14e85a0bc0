package com.elberex.core.services.analytics

import android.os.SystemClock
import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Times performance events ([Metric]) from start to stop. No performance service runs on this
 * host, so each finished event is written to the log (tag "Performance") with its duration and
 * attributes.
 */
@Singleton
class PerformanceManager @Inject constructor() {
    private val started = mutableMapOf<Metric, Long>()

    /** Starts [metric]; a second start of a running metric restarts it. */
    @Synchronized
    fun startEvent(metric: Metric) {
        started[metric] = SystemClock.elapsedRealtime()
    }

    /** Stops [metric] and records it with [attributes]; a metric never started is ignored. */
    @Synchronized
    fun stopEvent(metric: Metric, vararg attributes: Pair<String, Any>) {
        val start = started.remove(metric) ?: return
        val duration = SystemClock.elapsedRealtime() - start
        Log.i(TAG, "${metric.name} ${duration}ms ${attributes.joinToString { "${it.first}=${it.second}" }}".trimEnd())
    }

    private companion object {
        const val TAG = "Performance"
    }
}
