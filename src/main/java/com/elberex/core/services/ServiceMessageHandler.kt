/*
 * Callbacks of the push messaging service: a new token, and each message's send time and data
 * fields.
 */
package com.elberex.core.services

/**
 * Receives what the push messaging service delivers: a new push token, and each push message
 * with its data fields.
 */
interface ServiceMessageHandler {
    fun onTokenUpdate(token: String)

    fun onMessageReceived(sentTime: Long, data: Map<String, String>)
}
