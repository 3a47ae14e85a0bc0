/*
 * Chooses one MobileService for the whole app and exposes its location service as a singleton too.
 */
package com.elberex.mobileservice

import android.content.Context
import com.elberex.core.services.geolocation.LocationService
import com.elberex.feather.Provides
import com.elberex.mobileservice.api.MobileService
import com.elberex.mobileservice.gms.GoogleMobileService
import com.elberex.mobileservice.hms.HuaweiMobileService
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/** The device's mobile services the app uses, and what the app takes from them. */
object MobileServiceDependencies : DependencyContainer {

    /** Google's services where the device has them, else Huawei's where it has those, else Google's. */
    @Provides
    @Singleton
    fun provideMobileService(context: Context): MobileService {
        // Built first so the same instance can serve as the fallback.
        val google = GoogleMobileService(context)
        // Google is checked before Huawei. When neither is available, the Google instance is
        // returned anyway.
        return listOf(google, HuaweiMobileService(context)).firstOrNull { it.isAvailable() } ?: google
    }

    /**
     * Every LocationService user gets the chosen service's instance.
     */
    @Provides
    @Singleton
    fun provideLocationService(mobileService: MobileService): LocationService = mobileService.locationService
}
