/*
 * Receives the request code, the result code and the optional intent data of a finished activity.
 */
package com.elberex.screens.android.screen

import android.content.Intent

/** A screen that takes the result of an activity it (or a screen it hosts) started. */
interface OnActivityResultListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
