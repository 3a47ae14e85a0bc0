// Stand-in for Huawei's location kit (not served by Maven Central): the fused location client
// hands on to Android's LocationManager.
package com.huawei.hms.location

/** Told of each location update. */
open class LocationCallback {
    /**
     * Lacks onLocationAvailability, which Huawei's callback has.
     */
    open fun onLocationResult(locationResult: LocationResult) {}
}
