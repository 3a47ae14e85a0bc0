package com.elberex.message_chat.screens.news_feed.data

/** An answer of a [Survey]: [votes] it got, [isVoted] when it is the caller's choice. */
class SurveyItem(val id: Int = 0, val text: String?, val votes: Int = 0, val isVoted: Boolean = false)
