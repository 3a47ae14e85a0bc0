/*
 * A single abstraction over Google or Huawei services, so the rest of the app depends only on
 * these members.
 */
package com.elberex.mobileservice.api

import com.elberex.core.services.analytics.AnalyticTracker
import com.elberex.core.services.analytics.PerformanceTracker
import com.elberex.core.services.geolocation.LocationService

/**
 * The device's mobile services (Google or Huawei): analytics, location, performance monitoring and
 * the push token that the company server sends pushes to. The app uses the first available one
 * (see MobileServiceDependencies).
 */
interface MobileService {
    /**
     * Receives the app's analytics actions.
     */
    val tracker: AnalyticTracker

    val locationService: LocationService

    /**
     * Measures performance metrics through the chosen service.
     */
    val performanceTracker: PerformanceTracker

    /** Starts the services; called once, at the app's start. */
    fun initialize()

    /** Whether the device has these services. */
    fun isAvailable(): Boolean

    /** Sends [token], or the service's current token when null. */
    suspend fun sendPushToken(token: String?)
}
