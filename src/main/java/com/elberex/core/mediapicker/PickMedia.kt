/*
 * Opens media picking from an activity by creating a new MediaPicker request on each call.
 */
package com.elberex.core.mediapicker

import android.app.Activity

/**
 * Picks or captures media of [type] on top of this activity (asking for the permissions it needs)
 * and hands the chosen items to [result]; nothing is reported when the user cancels.
 */
fun Activity.pickMedia(type: MediaPicker.Type, result: (List<MediaPicker.Media>) -> Unit) {
    MediaPicker.Request(this).request(type, result)
}
