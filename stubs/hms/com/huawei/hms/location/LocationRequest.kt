// Stand-in for Huawei's location kit (not served by Maven Central): the fused location client
// hands on to Android's LocationManager.
package com.huawei.hms.location

/** How often updates are wanted (milliseconds) and how precise. */
class LocationRequest {
    var interval: Long = 3_600_000
    var fastestInterval: Long = 600_000
    var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        @JvmStatic
        fun create(): LocationRequest = LocationRequest()
    }
}
