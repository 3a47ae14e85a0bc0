// Stand-in for Huawei's location kit (not served by Maven Central): the fused location client
// hands on to Android's LocationManager.
package com.huawei.hms.location

import android.content.Context

/** The entry to the location kit. */
object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = FusedLocationProviderClient(context)
}
