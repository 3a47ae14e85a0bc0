// Stand-in for Huawei's analytics kit (not served by Maven Central): there is no analytics
// backend, so events are written to the log.
package com.huawei.hms.analytics

import android.content.Context

/** The entry to the analytics kit. */
object HiAnalytics {
    private val instance = HiAnalyticsInstance()

    @JvmStatic
    fun getInstance(context: Context): HiAnalyticsInstance = instance
}
