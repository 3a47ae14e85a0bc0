/*
 * Checks, under Robolectric with the test application, that the Play services location service
 * refuses its location flow until both location permissions are granted, and then refuses again
 * while GPS is off. Permissions and the GPS provider state are set through Robolectric shadows of
 * the application and the system LocationManager. Each refusal is seen as the exception thrown
 * when locationFlow is read.
 */
package com.elberex.mobileservice.gms.location

import android.Manifest
import android.content.Context
import android.location.LocationManager
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.services.geolocation.LocationService
import com.elberex.mobileservice.gms.GoogleMobileService
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** S9 (location): Google Play services' location starts only with both permissions and GPS on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class GmsGeoLocationServiceTest {
    private val app get() = BaseApp.getApplication()
    /**
     * The GoogleMobileService is built directly over the application, so its location service is
     * exercised whatever service the assembly would pick.
     */
    private val service = GoogleMobileService(app).locationService

    @Test
    fun theLocationNeedsBothPermissionsAndGps() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertThrows("coarse alone is not enough", LocationService.PermissionDeniedException::class.java) { service.locationFlow }

        // Fine location is granted on top of coarse, so the next refusal can only come from the
        // GPS check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertTrue(service.hasLocationPermission())
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The GPS provider is switched off through the shadow LocationManager.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertThrows(LocationService.GpsDisabledException::class.java) { service.locationFlow }
    }
}
