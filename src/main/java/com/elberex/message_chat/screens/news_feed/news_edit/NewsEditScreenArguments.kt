package com.elberex.message_chat.screens.news_feed.news_edit

import com.elberex.screens.ScreenArguments

/** The news item [itemId] to edit, shown at [position] of the feed. */
class NewsEditScreenArguments(val itemId: Int, val position: Int) : ScreenArguments
