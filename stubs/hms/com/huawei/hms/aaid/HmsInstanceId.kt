// Stand-in for Huawei's push kit instance id (not served by Maven Central; no push service runs
// here): the token is one this stand-in makes and keeps on the device.
package com.huawei.hms.aaid

import android.content.Context
import java.util.UUID

/** The device's push identity of the app. */
class HmsInstanceId private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("hms_instance_id", Context.MODE_PRIVATE)

    /** The push token for [appId] and [scope] (e.g. "HCM"): made at the first call, the same after. */
    fun getToken(appId: String, scope: String): String? {
        // This stub never throws, unlike HMS, whose getToken can throw ApiException when the push
        // service fails.
        val key = "token_${appId}_$scope"
        return prefs.getString(key, null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString(key, it).apply()
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): HmsInstanceId = HmsInstanceId(context)
    }
}
