package com.elberex.message_chat.screens.news_feed.news_edit

import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** Writes a news item, or edits one ([NewsEditScreenArguments]). */
class NewsEditScreen @Inject constructor(
    presenter: NewsEditPresenter,
    view: NewsEditView,
    interactor: NewsEditInteractor
) : Screen<MessagesChatAndroidRouter, NewsEditPresenter, NewsEditView, NewsEditInteractor, NewsEditScreenArguments>(presenter, view, interactor)
