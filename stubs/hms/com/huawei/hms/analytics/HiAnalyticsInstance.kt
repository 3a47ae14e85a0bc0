// Stand-in for Huawei's analytics kit (not served by Maven Central): there is no analytics
// backend, so events are written to the log.
package com.huawei.hms.analytics

import android.os.Bundle
import android.util.Log

/** Records events while analytics is enabled; with [HiAnalyticsTools.enableLog] each goes to the log (tag "HiAnalytics"). */
class HiAnalyticsInstance internal constructor() {
    private var enabled = false

    fun setAnalyticsEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun onEvent(name: String, params: Bundle) {
        // Dropped without enableLog, unlike Huawei's kit, which reports events with logging off.
        if (!enabled || !HiAnalyticsTools.logEnabled) return
        val values = params.keySet().sorted().joinToString { "$it=${params.get(it)}" }
        Log.i("HiAnalytics", if (values.isEmpty()) name else "$name $values")
    }
}
