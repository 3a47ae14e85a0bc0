package com.elberex.message_chat.screens.news_feed.data

import com.elberex.core.events.AppEvent

/** The new comments of the item at [position] were read. */
class NewsCommentsReaded(val position: Int) : AppEvent()
