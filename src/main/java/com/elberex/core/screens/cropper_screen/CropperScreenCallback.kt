/*
 * Passed in CropperScreen.Arguments and called from the cropper's Done button.
 */
package com.elberex.core.screens.cropper_screen

/** Told the path of the cropped picture when the user accepts the crop. */
interface CropperScreenCallback {
    fun onCropped(path: String)
}
