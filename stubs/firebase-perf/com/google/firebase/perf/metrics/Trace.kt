// Stand-in for Firebase Performance Monitoring (not served by Maven Central): there is no
// performance backend, so each finished trace is written to the log.
package com.google.firebase.perf.metrics

import android.os.SystemClock
import android.util.Log

/** Times [name] from [start] to [stop]; the stop writes it to the log (tag "FirebasePerformance") with its attributes. */
class Trace internal constructor(private val name: String) {
    private val attributes = sortedMapOf<String, String>()
    private var startedAt: Long? = null

    fun putAttribute(attribute: String, value: String) {
        // Any key and value is kept here without limit, unlike Firebase, which keeps at most five
        // custom attributes per trace.
        attributes[attribute] = value
    }

    fun start() {
        startedAt = SystemClock.elapsedRealtime()
    }

    /** A trace never started or already stopped records nothing. */
    fun stop() {
        val start = startedAt ?: return
        startedAt = null
        val duration = SystemClock.elapsedRealtime() - start
        Log.i("FirebasePerformance", "$name ${duration}ms ${attributes.entries.joinToString { "${it.key}=${it.value}" }}".trimEnd())
    }
}
