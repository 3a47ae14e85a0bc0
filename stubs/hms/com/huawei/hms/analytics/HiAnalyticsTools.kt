// Stand-in for Huawei's analytics kit (not served by Maven Central): there is no analytics
// backend, so events are written to the log.
package com.huawei.hms.analytics

/** The analytics kit's debug switches. */
object HiAnalyticsTools {
    internal var logEnabled = false
        private set

    /** Events are written to the log from now on. */
    @JvmStatic
    fun enableLog() {
        logEnabled = true
    }
}
