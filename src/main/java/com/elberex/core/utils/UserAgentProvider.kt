/*
 * Builds the User-Agent text once, when the singleton is created.
 */
package com.elberex.core.utils

import android.os.Build
import com.elberex.core.di.annotations.AppVersion
import javax.inject.Inject
import javax.inject.Singleton

/** The app's User-Agent: app version, Android version and device, e.g. "Elberex/11.5.0 (Android 14; Pixel 8)". */
@Singleton
class UserAgentProvider @Inject constructor(@AppVersion appVersion: String) {
    /**
     * Build.VERSION.RELEASE and Build.MODEL do not change on a device, so computing the text once
     * is enough.
     */
    val userAgent = "Elberex/$appVersion (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
}
