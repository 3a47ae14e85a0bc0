/*
 * Handles the camera permission result for the scan dialog as a plain (Boolean) -> Unit function,
 * so it can be passed wherever such a callback is asked for.
 */
package com.elberex.tasks.screens.process.dialogs

import android.app.Dialog
import com.journeyapps.barcodescanner.BarcodeView

/**
 * The answer to the camera permission of [FieldScanDialog]: granted starts the camera; denied
 * reports a SecurityException and closes the dialog.
 */
class CameraPermissionCallback(
    private val cameraView: BarcodeView,
    private val scanDialog: FieldScanDialog,
    private val dialog: Dialog
) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            // Starts the barcode camera preview and decoding.
            cameraView.resume()
        } else {
            scanDialog.onError(SecurityException("camera permission denied"))
            dialog.dismiss()
        }
    }
}
