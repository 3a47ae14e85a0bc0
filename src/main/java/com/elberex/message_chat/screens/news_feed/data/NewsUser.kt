package com.elberex.message_chat.screens.news_feed.data

/** Who wrote a news item or a comment: [avatar] is the url of the picture, null without one. */
class NewsUser(val id: Int, val name: String?, val avatar: String?)
