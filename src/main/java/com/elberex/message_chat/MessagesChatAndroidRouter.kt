package com.elberex.message_chat

import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.message_chat.deeplinks.WebUrlConsts
import com.elberex.message_chat.screens.contact_us.MessagesSupportScreen
import com.elberex.message_chat.screens.contact_us_write.ContactUsWriteScreen
import com.elberex.message_chat.screens.messages.MessagesScreen
import com.elberex.router.Router
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * The messages module (type "messages"): the admin channel's feed first; its link's tab "contacts"
 * opens the support contacts instead.
 */
class MessagesChatAndroidRouter @Inject constructor(router: Router<Screen<*, *, *, *, *>>) : BaseRouter(router) {

    override fun start(deeplink: Deeplink?) {
        when (deeplink?.nextSegmentOrNull) {
            WebUrlConsts.Tab.CONTACTS.segment -> setRoot(MessagesSupportScreen::class.java, null)
            else -> setRoot(MessagesScreen::class.java, null)
        }
    }

    fun toWriteUsScreen() {
        forward(ContactUsWriteScreen::class.java, null)
    }
}
