package com.elberex.core.services.analytics

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Records the app's analytics actions. No analytics service runs on this host, so each action is
 * written to the log (tag "Analytics").
 */
@Singleton
class AnalyticManager @Inject constructor() {
    fun sendAction(name: String, vararg attributes: Attribute) {
        Log.i(TAG, if (attributes.isEmpty()) name else "$name ${attributes.joinToString { "${it.name}=${it.value}" }}")
    }

    private companion object {
        const val TAG = "Analytics"
    }
}
