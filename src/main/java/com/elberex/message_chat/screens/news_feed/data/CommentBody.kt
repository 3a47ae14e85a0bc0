package com.elberex.message_chat.screens.news_feed.data

/** A comment to send. */
class CommentBody(val text: String)
