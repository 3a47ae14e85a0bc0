package com.elberex.message_chat.screens.news_feed.data

/** A page of comments, oldest first. */
class CommentsBean(val comments: List<Comment>, val meta: PageMeta)
