/*
 * Sends the token and the app id through the shared token endpoint.
 */
package com.elberex.mobileservice.hms

import com.elberex.core.app.BaseApp
import com.elberex.core.services.CodeException
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.utils.json
import com.elberex.mobileservice.api.PushTokenNetworkApi

/** Sends the HCM push token to the company server. */
class HuaweiApiService {
    /**
     * Created on first send and reused afterwards.
     */
    private val api by lazy {
        BaseApp.getApplication().assembly.getInstance(NetworkApiFactory::class.java)
            .getRetrofit().build().create(PushTokenNetworkApi::class.java)
    }

    /** Throws [CodeException] when the server refuses the token. */
    suspend fun sendToken(appId: String, token: String) {
        // SendTokenBodyBuilder supplies the body fields, including the app id.
        api.sendToken(json(SendTokenBodyBuilder(token, appId))).error?.let { throw CodeException(it.code, it.message) }
    }
}
