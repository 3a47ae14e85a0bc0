package com.elberex.core.services.analytics

import javax.inject.Inject
import javax.inject.Singleton

/** The analytics actions of the messages module. */
@Singleton
class MessagesAnalyticService @Inject constructor(private val tracker: AnalyticManager) {

    /** A message to support was sent from the "write to us" screen. */
    fun sendSendMessageContactUsClickEvent() {
        tracker.sendAction("messages_contact_us_send_btn")
    }
}
