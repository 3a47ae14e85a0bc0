/*
 * Reports the results module's analytics actions by passing fixed action names to the injected
 * AnalyticManager; the class is marked as a singleton, so every caller shares one instance.
 */
package com.elberex.results

import com.elberex.core.services.analytics.AnalyticManager
import javax.inject.Inject
import javax.inject.Singleton

/** The results module's analytics events. */
@Singleton
class ResultsAnalyticsService @Inject constructor(private val tracker: AnalyticManager) {

    fun sendCertificateOpenEvent() {
        tracker.sendAction(CERTIFICATE_OPEN)
    }

    companion object {
        const val CERTIFICATE_OPEN = "results_certificate_open_btn"
    }
}
