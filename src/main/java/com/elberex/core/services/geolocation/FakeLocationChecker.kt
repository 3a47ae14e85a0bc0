/*
 * Reads the device-wide system setting that allows mock locations, not the origin of any single
 * fix.
 */
package com.elberex.core.services.geolocation

import android.provider.Settings
import com.elberex.core.app.BaseApp

/** Tells whether the device lets apps feed it mock locations (the developer option). */
class FakeLocationChecker {
    /**
     * The setting is deprecated, hence the suppression; the check is true only for the exact value
     * "1".
     */
    @Suppress("DEPRECATION")
    fun isFromMockProvider(): Boolean =
        Settings.Secure.getString(BaseApp.getApplication().contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION) == "1"
}
