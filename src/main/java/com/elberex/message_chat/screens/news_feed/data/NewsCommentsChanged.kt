package com.elberex.message_chat.screens.news_feed.data

import com.elberex.core.events.AppEvent

/** The comments of the item [itemId] at [itemPosition] changed (one was written). */
class NewsCommentsChanged(val itemId: Int, val itemPosition: Int) : AppEvent()
