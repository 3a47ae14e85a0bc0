/*
 * Shows a location-request layout that the user cannot cancel, and starts a coroutine in the given
 * scope as soon as the dialog appears. The coroutine checks permission and then reads the current
 * position. Every branch closes the dialog first and then reports through onLocation with
 * coordinates or through onError with the failure.
 */
package com.elberex.tasks.screens.process.dialogs

import android.app.Activity
import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.services.geolocation.LocationService
import com.elberex.tasks.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GeolocationRequestDialog(
    private val viewModelScope: CoroutineScope,
    private val locationRepository: LocationService,
    private val onLocation: suspend (Location) -> Unit,
    private val onError: (Throwable) -> Unit
) : Dialog() {

    /**
     * Создаёт [Android Dialog][android.app.Dialog]
     */
    override fun create(context: Context): android.app.Dialog {

        // Because setCancelable(false) stops back presses and outside taps, the dialog closes only
        // when the coroutine below dismisses it.
        return MaterialAlertDialogBuilder(context)
            .setView(R.layout.dialog_request_location)
            .setCancelable(false)
            .create()
            .also { dialog ->
                dialog.setOnShowListener { di ->
                    viewModelScope.launch {
                        // Without permission (the user refused the system's request) the dialog is
                        // dismissed and onError told.
                        if (locationRepository.checkPermission(context as Activity)) {
                            // getCurrentLocation is reached only after permission is granted, and
                            // any exception it throws is caught, the dialog closed and the same
                            // exception handed to onError.
                            try {
                                val location = locationRepository.getCurrentLocation()
                                if (location != null) {
                                    di.dismiss()
                                    // The dialog is already dismissed when the suspending
                                    // onLocation starts, and the coordinates are copied into the
                                    // nested Location type.
                                    onLocation(Location(location.latitude, location.longitude))
                                } else {
                                    di.dismiss()
                                    // A null position is turned into an IllegalStateException, so
                                    // the caller handles it the same way as a thrown error.
                                    onError(IllegalStateException("Current location is unavailable"))
                                }
                            } catch (ex: Exception) {
                                di.dismiss()
                                onError(ex)
                            }
                        } else {
                            di.dismiss()
                            onError(LocationService.PermissionDeniedException())
                        }
                    }
                }
            }

    }

    /**
     * A plain latitude/longitude pair handed to onLocation; it is not a data class, so equality is
     * by identity.
     */
    class Location(val lat: Double, val lng: Double)
}
