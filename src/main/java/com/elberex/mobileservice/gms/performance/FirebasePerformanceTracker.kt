/*
 * Times app metrics with Firebase Performance traces. startEvent creates and starts a trace named
 * after the metric and stores it under that metric. stopEvent removes and stops it, so a stop only
 * takes effect after a start for the same key.
 */
package com.elberex.mobileservice.gms.performance

import com.elberex.core.services.analytics.Metric
import com.elberex.core.services.analytics.PerformanceTracker
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

/**
 * Сервис отслеживания событий с помощью Firebase Performance Monitoring.
 */
class FirebasePerformanceTracker : PerformanceTracker {

    private val firebase
        get() = FirebasePerformance.getInstance()
    private val traces = mutableMapOf<Metric, Trace>()

    override fun startEvent(key: Metric, attrs: Map<String, Any>) {
        val trace = firebase.newTrace(key.name)
        attrs.forEach { (key, value) ->
            val attrValue = value.toString()
            trace.putAttribute(
                key,
                attrValue,
            )
        }

        trace.start()
        traces[key] = trace
    }

    override fun stopEvent(key: Metric, attrs: Map<String, Any>) {
        val trace = traces.remove(key)
        // If no trace is stored for the key, the safe call makes the stop a no-op.
        trace?.stop()
    }
}
