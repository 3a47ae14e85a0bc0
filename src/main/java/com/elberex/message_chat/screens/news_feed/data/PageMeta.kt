package com.elberex.message_chat.screens.news_feed.data

/** The paging of a news or comments page: [totalCount] items in [pagesCount] pages of [perPage]. */
class PageMeta(val totalCount: Int, val perPage: Int, val pagesCount: Int)
