/*
 * Checks the location service resolved from the test app's assembly, which is the Huawei one. Its
 * locationFlow refuses without permissions and with GPS off. Its getCurrentLocation returns the
 * device's fix but fails on a mock fix. Fixes are pushed through Robolectric's shadow
 * LocationManager, and the main looper is idled by hand so that the coroutine waiting for a fix
 * runs to completion.
 */
package com.elberex.mobileservice.hms.location

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.core.location.LocationCompat
import com.elberex.TestApp
import com.elberex.core.services.geolocation.LocationService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** S9 (location): the tasks' location comes from Huawei's services here; it needs the permissions and GPS, and refuses mock fixes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class HmsGeoLocationServiceTest {
    private val app = RuntimeEnvironment.getApplication() as TestApp
    /**
     * This is a getter, so each use asks the assembly again.
     */
    private val service get() = app.assembly.getInstance(LocationService::class.java)
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Builds a GPS fix at fixed coordinates with 5 m accuracy and the current time, and mock sets
     * the platform's mock flag through LocationCompat.
     */
    private fun fix(mock: Boolean) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 55.75
        longitude = 37.62
        accuracy = 5f
        time = System.currentTimeMillis()
        LocationCompat.setMock(this, mock)
    }

    /** The next fix the service gives, while the device reports [location]. */
    private fun nextFix(location: Location): Result<LocationService.Location?> {
        // The request starts on the main dispatcher inside runCatching, so a refusal comes back as
        // a failed Result instead of escaping the coroutine.
        val next = CoroutineScope(Dispatchers.Main).async { runCatching { service.getCurrentLocation() } }
        // The first idle runs the coroutine up to its wait, so the request is in place before the
        // fix is simulated, and the second idle lets the fix be delivered.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(locationManager).simulateLocation(location)
        shadowOf(Looper.getMainLooper()).idle()
        // The coroutine must already be done here; getCompleted would throw otherwise.
        assertTrue(next.isCompleted)
        return next.getCompleted()
    }

    @Test
    fun fixesComeFromTheDeviceAndMockOnesAreRefused() {
        assertTrue(service is HmsGeoLocationService)
        assertThrows(LocationService.PermissionDeniedException::class.java) { service.locationFlow }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertThrows(LocationService.GpsDisabledException::class.java) { service.locationFlow }
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        // A real fix returns its latitude and longitude unchanged, 55.75 and 37.62.
        val location = nextFix(fix(mock = false)).getOrThrow()!!
        assertEquals(listOf(55.75, 37.62), listOf(location.lat, location.lng))

        // A fix flagged as mock comes back as a failure carrying LocationFakeThrowable, not as a
        // location.
        assertTrue(nextFix(fix(mock = true)).exceptionOrNull() is LocationService.LocationFakeThrowable)
    }
}
