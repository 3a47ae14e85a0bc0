package com.elberex.message_chat.screens.contact_us

import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/** The company's support contacts: the messages module's "contacts" tab. */
class MessagesSupportScreen @Inject constructor(
    presenter: MessagesSupportPresenter,
    view: MessagesSupportView,
    interactor: MessagesSupportInteractor
) : Screen<MessagesChatAndroidRouter, MessagesSupportPresenter, MessagesSupportView, MessagesSupportInteractor, ScreenArguments>(presenter, view, interactor)
