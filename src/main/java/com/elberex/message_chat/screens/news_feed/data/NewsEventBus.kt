package com.elberex.message_chat.screens.news_feed.data

import android.content.Context
import com.elberex.core.events.AndroidAppEventBus
import javax.inject.Inject
import javax.inject.Singleton

/** The news screens' own event bus: the editor and the comments tell the feed what changed. */
@Singleton
class NewsEventBus @Inject constructor(context: Context) : AndroidAppEventBus(context)
