package com.elberex.message_chat.screens.messages

import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/** The admin channel's messages: the first screen of the messages module. */
class MessagesScreen @Inject constructor(
    presenter: MessagesPresenter,
    view: MessagesAndroidView,
    interactor: MessagesInteractor
) : Screen<MessagesChatAndroidRouter, MessagesPresenter, MessagesAndroidView, MessagesInteractor, ScreenArguments>(presenter, view, interactor)
