package com.elberex.learningprograms.data.api.response

/** A review ([feedback]) with what the list knows about it: whether it is the user's own, whether it is hidden. */
class FeedbackAndMeta(
    val feedback: ReviewsPageDto.Item?,
    val isCurrentUser: Boolean,
    val hidden: Boolean,
)
