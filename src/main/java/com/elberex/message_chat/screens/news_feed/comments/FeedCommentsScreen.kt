package com.elberex.message_chat.screens.news_feed.comments

import com.elberex.core.screens.comments.CommentsArguments
import com.elberex.core.screens.comments.CommentsInteractor
import com.elberex.core.screens.comments.CommentsPresenter
import com.elberex.core.screens.comments.CommentsView
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** The comments of a news item: the shared comments screen over [FeedCommentsInteractor]. */
class FeedCommentsScreen @Inject constructor(
    presenter: CommentsPresenter,
    view: CommentsView,
    interactor: FeedCommentsInteractor
) : Screen<MessagesChatAndroidRouter, CommentsPresenter, CommentsView, CommentsInteractor, CommentsArguments>(presenter, view, interactor)
