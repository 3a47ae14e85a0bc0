/*
 * Fills the JSON body of the HMS token request with the token, the app id, fixed service and OS
 * names, and the Android release version.
 */
package com.elberex.mobileservice.hms

import android.os.Build
import com.elberex.core.utils.JsonObjectBuilder

/**
 * Билдер для тела запроса отправки токена для HMS.
 */
internal class SendTokenBodyBuilder(
    private val token: String,
    private val appId: String,
) : (JsonObjectBuilder) -> Unit {

    override fun invoke(json: JsonObjectBuilder): Unit = json.run {
        to("token", token)
        to("app_id", appId)
        to("service", "huawei")
        to("os", "android")
        // A release with no dot gets ".0" appended, so "13" becomes "13.0" while "12.1" stays
        // unchanged.
        to("version", Build.VERSION.RELEASE.let {
            if (!it.contains(".")) "$it.0" else it
        })
    }
}
