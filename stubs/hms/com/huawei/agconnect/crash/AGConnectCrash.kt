// Stand-in for Huawei's AppGallery Connect crash service (not served by Maven Central): there is
// no crash backend, so the setting is only written to the log.
package com.huawei.agconnect.crash

import android.util.Log

/** The crash collection switch. */
class AGConnectCrash private constructor() {
    fun enableCrashCollection(enable: Boolean) {
        Log.i("AGConnectCrash", "crash collection ${if (enable) "on" else "off"}")
    }

    companion object {
        private val instance = AGConnectCrash()

        @JvmStatic
        fun getInstance(): AGConnectCrash = instance
    }
}
