package com.elberex.message_chat.screens.news_feed.data

/** A comment: its writer, [text], [createdAt] in seconds and [isNew] for the caller. */
class Comment(val id: Int, val user: NewsUser, val text: String, val createdAt: Long, val isNew: Boolean)
