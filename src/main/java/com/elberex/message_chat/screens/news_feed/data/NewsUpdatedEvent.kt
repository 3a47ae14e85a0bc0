package com.elberex.message_chat.screens.news_feed.data

import com.elberex.core.events.AppEvent

/** The item [itemId], shown at [itemPosition] of the feed, was edited. */
class NewsUpdatedEvent(val itemId: Int, val itemPosition: Int) : AppEvent()
