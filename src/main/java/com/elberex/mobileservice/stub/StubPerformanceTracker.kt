/*
 * Satisfies the PerformanceTracker contract with start and stop calls that do nothing, so callers
 * can time events with no monitoring behind them.
 */
package com.elberex.mobileservice.stub

import com.elberex.core.services.analytics.Metric
import com.elberex.core.services.analytics.PerformanceTracker

/** Performance monitoring of a mobile service that has none: it records nothing. */
class StubPerformanceTracker : PerformanceTracker {
    override fun startEvent(key: Metric, attrs: Map<String, Any>) {}

    override fun stopEvent(key: Metric, attrs: Map<String, Any>) {}
}
