package com.elberex.mobileservice

import android.content.Context
import com.elberex.core.services.geolocation.LocationService
import com.elberex.feather.Provides
import com.elberex.mobileservice.gms.location.GmsGeoLocationService
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/** The device's mobile services the app uses: the location of Google Play services. */
object MobileServiceDependencies : DependencyContainer {

    @Provides
    @Singleton
    fun provideLocationService(context: Context): LocationService = GmsGeoLocationService(context)
}
