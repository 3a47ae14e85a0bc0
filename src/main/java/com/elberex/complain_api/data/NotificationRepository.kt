/*
 * Declares how the app's system notifications and their channels are added and removed. Every
 * notification is posted on a channel whose id is given when it is added.
 */
package com.elberex.complain_api.data

/**
 * The system notifications of the app and their channels. A notification opens the app at its
 * [url] when tapped.
 */
interface NotificationRepository {
    fun addNotification(id: Int, title: String, description: String, url: String?, channelId: String)

    fun removeNotification(id: Int)

    fun addChannel(id: String, name: String): String

    fun removeChannel(id: String)

    fun clear()
}
