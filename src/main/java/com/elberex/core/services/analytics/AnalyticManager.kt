/*
 * The single point where analytics actions leave the app: each action is logged, then forwarded
 * with the same attributes to the mobile service's tracker.
 */
package com.elberex.core.services.analytics

import android.util.Log
import com.elberex.mobileservice.api.MobileService
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Records the app's analytics actions: each is written to the log (tag "Analytics") and handed on
 * to the analytics of the device's mobile services.
 */
@Singleton
class AnalyticManager @Inject constructor(private val mobileService: MobileService) {
    fun sendAction(name: String, vararg attributes: Attribute) {
        // Logs, for example, "auth_verification_skip type=email"; several attributes are joined
        // with ", ".
        Log.i(TAG, if (attributes.isEmpty()) name else "$name ${attributes.joinToString { "${it.name}=${it.value}" }}")
        mobileService.tracker.sendAction(name, *attributes)
    }

    private companion object {
        const val TAG = "Analytics"
    }
}
