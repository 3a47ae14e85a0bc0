package com.elberex.message_chat.screens.news_feed.data

/**
 * How a news item is shared: [commentsEnabled] lets readers comment; [sharedAll] shows it to the
 * whole company, else only to its writer's team.
 */
class NewsItemSettings(val commentsEnabled: Boolean, val sharedAll: Boolean)
