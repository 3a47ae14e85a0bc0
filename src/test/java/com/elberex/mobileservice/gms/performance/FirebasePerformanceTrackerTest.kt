/*
 * Checks that the Google services' performance tracker records one trace per metric, from its
 * start to its stop, carrying the attributes given at the start. Traces are read from
 * Robolectric's ShadowLog under the FirebasePerformance tag, and each logged message stands for
 * one finished trace.
 */
package com.elberex.mobileservice.gms.performance

import com.elberex.TestApp
import com.elberex.core.services.analytics.Metric
import com.elberex.mobileservice.gms.GoogleMobileService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** S9 (performance): under Google's services each metric is one Firebase trace, with the start's attributes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class FirebasePerformanceTrackerTest {
    private val tracker = GoogleMobileService(RuntimeEnvironment.getApplication()).performanceTracker
    /**
     * This is a getter, so every read sees the log as it is at that moment.
     */
    private val traces get() = ShadowLog.getLogsForTag("FirebasePerformance").map { it.msg }

    @Test
    fun aMetricIsTracedFromItsStartToItsStop() {
        val metric = Metric("LearningItemsListScreen", "first_load")
        tracker.stopEvent(metric, emptyMap())
        assertTrue("a metric never started records nothing", traces.isEmpty())

        tracker.startEvent(metric, mapOf("source" to "network"))
        // Two stops follow one start, and only one trace results: the attributes passed to either
        // stop never reach it.
        tracker.stopEvent(Metric("LearningItemsListScreen", "first_load"), mapOf("ignored" to 1))
        tracker.stopEvent(metric, emptyMap())
        assertEquals(1, traces.size)
        // The message is the name and the event joined by an underscore, then the duration in
        // whole milliseconds, then the start's attributes as key=value, for example
        // LearningItemsListScreen_first_load 42ms source=network.
        assertTrue(traces.single(), Regex("LearningItemsListScreen_first_load \\d+ms source=network").matches(traces.single()))
    }
}
