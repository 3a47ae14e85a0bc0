// Stand-in for Huawei's location kit (not served by Maven Central): the fused location client
// hands on to Android's LocationManager.
package com.huawei.hms.location

import android.location.Location

/** The fixes of one update, oldest first. */
class LocationResult(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}
