/*
 * Forwards analytics actions to Huawei's analytics.
 */
package com.elberex.mobileservice.hms.analytic

import androidx.core.os.bundleOf
import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.AnalyticTracker
import com.elberex.core.services.analytics.Attribute
import com.huawei.hms.analytics.HiAnalytics

/** Sends analytics actions to Huawei's analytics kit, as events with the attributes as parameters. */
class HiAnalyticTracker : AnalyticTracker {
    /**
     * Each call gets the instance for the application. Attributes become Bundle entries keyed by
     * name, so for a repeated name the later value wins.
     */
    override fun sendAction(name: String, vararg attributes: Attribute) {
        HiAnalytics.getInstance(BaseApp.getApplication())
            .onEvent(name, bundleOf(*attributes.map { it.name to it.value }.toTypedArray()))
    }
}
