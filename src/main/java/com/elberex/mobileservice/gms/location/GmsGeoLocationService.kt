/*
 * Turns fused-provider location updates into a Kotlin flow of coordinates for the app's location
 * service. Reading locationFlow first checks permission and GPS state. It then builds a callback
 * that converts each update into a Result and emits it into a shared flow on the main dispatcher.
 * The returned flow unwraps each Result and rethrows errors to the collector. The same callback
 * object is passed to every requestLocationUpdates call and to removeLocationUpdates, which ties
 * registration to cleanup.
 */
package com.elberex.mobileservice.gms.location

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.location.LocationCompat
import com.elberex.core.services.geolocation.LocationService
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/**
 * Сервис работы с геолокацией GMS.
 */
@Singleton
class GmsGeoLocationService(
    private val context: Context,
) : LocationService {

    /**
     * Описание результата получения координаты метоположения.
     */
    sealed class Result {
        /**
         * Ошибка получения координаты метоположения.
         */
        class Error(val throwable: Throwable) : Result()

        /**
         * Информация о полученном местоположении.
         */
        class Success(val location: LocationService.Location) : Result()
    }

    /**
     * Created once per service instance and shared by every flow built from locationFlow.
     */
    private val locationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    /**
     * Looked up again on each access rather than cached; it is used both before subscribing and
     * inside the callback.
     */
    private val locationManager: LocationManager
        get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Each read builds a new callback, shared flow and request. The checks below run at read time
     * and throw synchronously to the caller, not through the flow.
     */
    override val locationFlow: Flow<LocationService.Location?>
        get() {
            val throwable: Throwable? =
                if (!hasLocationPermission()) {
                    // Permission is checked first, so with no permission and GPS off the caller
                    // gets the permission exception.
                    LocationService.PermissionDeniedException()
                } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    LocationService.GpsDisabledException()
                } else null

            if (throwable != null) throw throwable

            val scope = CoroutineScope(Dispatchers.Main)
            // No replay or buffer, so a result emitted while nothing collects is not kept.
            val channel = MutableSharedFlow<Result>()

            val callback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    val result: GmsGeoLocationService.Result = try {
                        // GPS state is checked again for every update, because the provider can be
                        // switched off after collection starts.
                        val gpsEnabled = locationManager.isProviderEnabled(
                            LocationManager.GPS_PROVIDER,
                        )

                        // An update without a last location is skipped and nothing is emitted.
                        val location = locationResult.lastLocation ?: return

                        if (!gpsEnabled) {
                            throw LocationService.GpsDisabledException()
                        }

                        // A mock location is reported as an error instead of as coordinates.
                        if (LocationCompat.isMock(location)) {
                            throw LocationService.LocationFakeThrowable()
                        }

                        val value = LocationService.Location(
                            lat = location.latitude,
                            lng = location.longitude,
                            accuracy = location.accuracy,
                        )

                        GmsGeoLocationService.Result.Success(value)
                    } catch (e: Throwable) {
                        // Every failure in the block, including the GPS and mock checks, becomes
                        // an Error, which map later rethrows to the collector.
                        GmsGeoLocationService.Result.Error(e)
                    }

                    // emit is a suspending call, so it is launched from the callback in the
                    // Main-dispatcher scope.
                    scope.launch {
                        channel.emit(result)
                    }
                }
            }

            // Updates are requested every 10 s, accepted as often as every 1 s, and use high
            // accuracy priority.
            val locationRequest: LocationRequest = LocationRequest.create()
                .setInterval(10000)
                .setFastestInterval(1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setWaitForAccurateLocation(true) // включение повышенной точности координат.

            locationClient.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper())

            // Ошибки передаются через поток и выбрасываются подписчику.
            return channel.onStart {
                // Registers again for each new collection; a request for the same callback
                // replaces the previous one.
                locationClient.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper())
            }.map { result ->
                when (result) {
                    is Result.Error -> throw result.throwable
                    is Result.Success -> result.location
                }
            }.onCompletion {
                // Removing this same callback ends the registration whether the flow completes, is
                // cancelled or fails.
                locationClient.removeLocationUpdates(callback)
            }
        }

    override fun hasLocationPermission(): Boolean {
        val enabledFineLocation = ActivityCompat.checkSelfPermission(
            context,
            ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED

        val enabledCoarseLocation = ActivityCompat.checkSelfPermission(
            context,
            ACCESS_COARSE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED

        return enabledFineLocation && enabledCoarseLocation
    }
}
