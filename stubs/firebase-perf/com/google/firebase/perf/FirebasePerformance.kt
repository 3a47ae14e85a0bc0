// Stand-in for Firebase Performance Monitoring (not served by Maven Central): there is no
// performance backend, so each finished trace is written to the log.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

/** The entry to performance monitoring: makes named traces. */
class FirebasePerformance private constructor() {
    fun newTrace(name: String): Trace = Trace(name)

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic
        fun getInstance(): FirebasePerformance = instance
    }
}
