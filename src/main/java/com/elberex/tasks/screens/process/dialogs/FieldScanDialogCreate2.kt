/*
 * Configures the scanner dialog once it is built, as a function the dialog builder can call with
 * the new Dialog. It sets up the barcode view to decode the given formats with autofocus. It
 * reports the first decoded text to scanDialog, then stops decoding and closes. Camera permission
 * is requested each time the dialog is shown, and the camera is paused on dismiss.
 */
package com.elberex.tasks.screens.process.dialogs

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import androidx.appcompat.widget.Toolbar
import com.elberex.core.utils.requestPermissions
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.journeyapps.barcodescanner.camera.CameraSettings

class FieldScanDialogCreate2(
    private val toolbar: Toolbar,
    private val cameraView: BarcodeView,
    private val formats: Array<BarcodeFormat>,
    private val scanDialog: FieldScanDialog,
    private val context: Context
) : (Dialog) -> Unit {

    override fun invoke(dialog: Dialog) {
        toolbar.setNavigationOnClickListener { dialog.dismiss() }

        cameraView.decoderFactory = DefaultDecoderFactory(formats.toList())
        cameraView.cameraSettings = CameraSettings()
            .apply { isAutoFocusEnabled = true }

        // Decoding is continuous, so stopDecoding is needed to keep a second result from reaching
        // onScan before the dialog closes.
        cameraView.decodeContinuous { result ->
            scanDialog.onScan(result.text)

            cameraView.stopDecoding()

            dialog.dismiss()

        }

        // The context is cast to Activity, so it must be one. CameraPermissionCallback receives
        // the camera view and the dialog to act on the permission result.
        dialog.setOnShowListener {
            (context as Activity).requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                CameraPermissionCallback(
                    cameraView,
                    scanDialog,
                    dialog
                )
            )
        }

        dialog.setOnDismissListener {
            cameraView.pause()
        }
    }
}
