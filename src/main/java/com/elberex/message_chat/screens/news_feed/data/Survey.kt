package com.elberex.message_chat.screens.news_feed.data

/** The poll of a news item: a [question] and its answer [items]. */
class Survey(val question: String?, val items: List<SurveyItem>?) {
    /** Neither a question nor an answer is written. */
    fun isEmpty(): Boolean = question.isNullOrBlank() && items.orEmpty().all { it.text.isNullOrBlank() }
}
