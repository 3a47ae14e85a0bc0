package com.elberex.message_chat.screens.news_feed.data

/** A page of the news feed. */
class News(val news: List<NewsItem>, val meta: PageMeta)
