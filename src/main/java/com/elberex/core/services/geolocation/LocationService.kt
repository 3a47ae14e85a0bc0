/*
 * Defines the app's location contract: implementations supply locationFlow and
 * hasLocationPermission, and the default methods build on them. checkPermission asks the system
 * only when permission is missing, and suspends until the user answers. getLocation collects
 * locationFlow until the first non-null fix, then cancels collection, which stops the updates. The
 * exception classes let callers tell a denied permission, a switched-off GPS and a mock fix apart.
 */
package com.elberex.core.services.geolocation

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import com.elberex.core.services.analytics.AnalyticData
import com.elberex.core.utils.requestPermissions
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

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
        /**
         * Aliases of lat and lng for callers that use the longer names.
         */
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

    /**
     * Whether the permission is already granted, without asking the user.
     */
    fun hasLocationPermission(): Boolean

    /** Whether the app may read the location; when it may not yet, the system asks the user over [activity]. */
    suspend fun checkPermission(activity: Activity): Boolean = hasLocationPermission() || suspendCoroutine { continuation ->
        requestPermissions(activity, arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)) { continuation.resume(it) }
    }

    /** The next fix; [analyticData] tells which screen asks (for its analytics). */
    suspend fun getLocation(analyticData: AnalyticData?): Location? = locationFlow.filterNotNull().first()

    /**
     * The same as getLocation without analytics data. With the default getLocation the result is
     * never null, since null fixes are skipped; if the flow ends without a fix, first throws.
     */
    suspend fun getCurrentLocation(): Location? = getLocation(null)
}
