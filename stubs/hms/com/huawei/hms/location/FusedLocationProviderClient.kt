// Stand-in for Huawei's location kit (not served by Maven Central): the fused location client
// hands on to Android's LocationManager.
package com.huawei.hms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

/**
 * Location updates from the device's GPS provider (high accuracy) or network provider (other
 * priorities), through LocationManager; the caller holds the location permission.
 */
class FusedLocationProviderClient internal constructor(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = mutableMapOf<LocationCallback, LocationListener>()

    /** Sends each fix to [callback] on [looper]; a second request with the same callback replaces the first. */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper) {
        removeLocationUpdates(callback)
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        listeners[callback] = listener
        val provider = if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            LocationManager.GPS_PROVIDER
        } else {
            LocationManager.NETWORK_PROVIDER
        }
        // Updates may come as often as fastestInterval and interval is ignored, whereas Huawei's
        // client aims at interval and uses fastestInterval only as a cap.
        locationManager.requestLocationUpdates(provider, request.fastestInterval, 0f, listener, looper)
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.let(locationManager::removeUpdates)
    }
}
