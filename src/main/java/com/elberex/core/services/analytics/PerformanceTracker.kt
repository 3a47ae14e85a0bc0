package com.elberex.core.services.analytics

/**
 * A mobile service's performance monitoring: times each [Metric] from its start to its stop, with
 * attributes.
 */
interface PerformanceTracker {
    fun startEvent(key: Metric, attrs: Map<String, Any>)

    fun stopEvent(key: Metric, attrs: Map<String, Any>)
}
