/*
 * Builds the scan dialog and forwards its results. The layout is inflated and wrapped in a
 * Material alert dialog. FieldScanDialogCreate2 is then given the toolbar, the camera view, the
 * accepted formats, the context and this object, whose onScan and onError pass values on to the
 * constructor callbacks.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.widget.Toolbar
import com.elberex.common_utils.notification.Dialog
import com.elberex.tasks.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeView

/**
 * A full-screen camera view that reads one barcode or QR code into a field: [valueCallback] gets
 * the text read, [errorCallback] the failure (a SecurityException when the camera is not allowed).
 */
class FieldScanDialog(
    private val valueCallback: (String) -> Unit,
    private val errorCallback: (Throwable) -> Unit,
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        // No parent is given because setView places the view into the dialog.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_task_field_scan, null)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val cameraView = view.findViewById<BarcodeView>(R.id.camera)
        val dialog = MaterialAlertDialogBuilder(context).setView(view).create()
        FieldScanDialogCreate2(toolbar, cameraView, FORMATS, this, context).invoke(dialog)
        return dialog
    }

    fun onScan(text: String) = valueCallback(text)

    fun onError(error: Throwable) = errorCallback(error)

    private companion object {
        // The QR, EAN, UPC, Code 39, Code 128 and Data Matrix formats handed to the scanner setup.
        val FORMATS = arrayOf(
            BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_128, BarcodeFormat.DATA_MATRIX
        )
    }
}
