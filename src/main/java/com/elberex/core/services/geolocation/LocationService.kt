package com.elberex.core.services.geolocation

import com.elberex.core.services.analytics.AnalyticData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * The device's location (the mobile services' location provider): a stream of fixes, and the
 * permission the app needs for them.
 */
interface LocationService {

    /** A fix: degrees, accuracy in metres, and when it was taken (Unix milliseconds). */
    class Location(
        val lat: Double,
        val lng: Double,
        val accuracy: Float,
        val time: Long = System.currentTimeMillis()
    ) {
        val latitude: Double get() = lat
        val longitude: Double get() = lng
    }

    /** The app may not read the location. */
    class PermissionDeniedException : SecurityException()

    /** The device's location (GPS) is switched off. */
    class GpsDisabledException : IllegalStateException()

    /** The fix came from a mock location provider. */
    class LocationFakeThrowable : IllegalStateException()

    /**
     * Fixes as they come; reading it starts the updates (it throws [PermissionDeniedException] or
     * [GpsDisabledException] at once when they cannot start) and they stop when collection ends.
     */
    val locationFlow: Flow<Location?>

    fun hasLocationPermission(): Boolean

    fun checkPermission(): Boolean = hasLocationPermission()

    /** The next fix; [analyticData] tells which screen asks (for its analytics). */
    suspend fun getLocation(analyticData: AnalyticData?): Location? = locationFlow.filterNotNull().first()

    suspend fun getCurrentLocation(): Location? = getLocation(null)
}
