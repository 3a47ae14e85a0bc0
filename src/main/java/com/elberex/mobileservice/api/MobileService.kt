package com.elberex.mobileservice.api

/**
 * The device's mobile services (Google or Huawei): here only what sends the push token to the
 * company server.
 */
interface MobileService {
    /** Sends [token], or the service's current token when null. */
    suspend fun sendPushToken(token: String?)
}
