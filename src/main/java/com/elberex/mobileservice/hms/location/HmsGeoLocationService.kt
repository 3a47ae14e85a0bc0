/*
 * Turns location updates from the HMS fused provider into a Kotlin Flow of app Location values.
 * Reading locationFlow checks permission and GPS, registers a callback on the main looper, and
 * returns a flow mapped from a shared flow. The callback screens each fix and emits a Success or
 * an Error Result. Errors are rethrown during collection, and when collection ends for any reason
 * the callback is unregistered.
 */
package com.elberex.mobileservice.hms.location

import android.Manifest.permission
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper

import androidx.core.content.ContextCompat
import androidx.core.location.LocationCompat

import com.elberex.core.services.geolocation.FakeLocationChecker
import com.elberex.core.services.geolocation.LocationService
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationResult
import com.huawei.hms.location.LocationServices

import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion

@Singleton
class HmsGeoLocationService(private val context: Context) : LocationService {

    private val fakeLocationChecker = FakeLocationChecker()

    private val locationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

    private val locationManager: LocationManager
        get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Returns true only when both fine and coarse location are granted.
     */
    override fun hasLocationPermission(): Boolean {
        val locationPermissions = arrayOf(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION)
        return locationPermissions.all { permission ->
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * These checks run when the property is read, so their exceptions reach the caller directly
     * rather than through collection.
     */
    override val locationFlow: Flow<LocationService.Location> get() {
        if (!hasLocationPermission()) {
            throw LocationService.PermissionDeniedException()
        }
        if (!locationManager.isProviderEnabled(GPS_PROVIDER)) {
            throw LocationService.GpsDisabledException()
        }
        val locationFlow = MutableSharedFlow<Result>()
        val scope = CoroutineScope(Dispatchers.Main)
        // Checks run in order: a null fix is ignored, then disabled GPS, then a mock fix; the last
        // two become Error results instead of escaping the callback.
        val listener: LocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                try {
                    val isLocationEnabled = locationManager.isProviderEnabled(GPS_PROVIDER)
                    val location = locationResult.lastLocation
                    when {
                        location == null -> return
                        !isLocationEnabled -> throw LocationService.GpsDisabledException()
                        LocationCompat.isMock(location) || fakeLocationChecker.isFromMockProvider() -> throw LocationService.LocationFakeThrowable()
                    }

                    val result =
                        LocationService.Location(lat = location.latitude, lng = location.longitude, accuracy = location.accuracy)
                    // Emission is launched because emit suspends and the callback is not a
                    // coroutine.
                    scope.launch { locationFlow.emit(Result.Success(result)) }
                } catch (error: Throwable) {
                    scope.launch { locationFlow.emit(Result.Error(error)) }
                }
            }
        }

        // Asks for an update every 10000 ms, accepting them as often as every 1000 ms, at high
        // accuracy.
        val locationRequest: LocationRequest = LocationRequest.create().apply {
            this.interval = 10000
            this.fastestInterval = 1000
            this.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        // Updates start here, when the property is read, not when the flow is first collected.
        locationClient.requestLocationUpdates(locationRequest, listener, Looper.getMainLooper())

        // Rethrowing an Error ends the flow, which runs onCompletion and removes the callback.
        return locationFlow
            .map { result ->
                when (result) {
                    is Result.Success -> result.location
                    is Result.Error -> throw result.throwable
                }
            }
            .onCompletion { locationClient.removeLocationUpdates(listener) }
    }

    /**
     * Lets a failure travel through the shared flow as a value so the collector can rethrow it.
     */
    sealed class Result {
        class Success(val location: LocationService.Location) : Result()
        class Error(val throwable: Throwable) : Result()
    }
}
