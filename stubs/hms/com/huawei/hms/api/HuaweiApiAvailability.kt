// Stand-in for Huawei's mobile services base (not served by Maven Central): on this host the
// stand-ins in stubs/hms play the part of the device's HMS Core, so the services are available.
package com.huawei.hms.api

import android.content.Context

/** Whether the device's HMS Core can serve the app. */
class HuaweiApiAvailability private constructor() {
    /** 0 (success): the stand-ins serve every call. */
    fun isHuaweiMobileNoticeAvailable(context: Context): Int = SUCCESS

    companion object {
        const val SUCCESS = 0
        private val instance = HuaweiApiAvailability()

        @JvmStatic
        fun getInstance(): HuaweiApiAvailability = instance
    }
}
