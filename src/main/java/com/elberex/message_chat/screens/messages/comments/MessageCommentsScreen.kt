package com.elberex.message_chat.screens.messages.comments

import com.elberex.core.screens.comments.CommentsArguments
import com.elberex.core.screens.comments.CommentsInteractor
import com.elberex.core.screens.comments.CommentsPresenter
import com.elberex.core.screens.comments.CommentsView
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** The comments of an admin-channel message: the shared comments screen over [MessageCommentsInteractor]. */
class MessageCommentsScreen @Inject constructor(
    presenter: CommentsPresenter,
    view: CommentsView,
    interactor: MessageCommentsInteractor
) : Screen<MessagesChatAndroidRouter, CommentsPresenter, CommentsView, CommentsInteractor, CommentsArguments>(presenter, view, interactor)
