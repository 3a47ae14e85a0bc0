package com.elberex.learningprograms.data.models

/**
 * The head of a review list: the [averageMark] of [count] marks and how many of each mark
 * ([allocation], one to five stars), and what the user may do: rate a finished item
 * ([isPassedProgram], [isFeedbackAvailable]) or change the review they gave ([isUserCommented]).
 */
class ReviewHeadModel(
    val isPassedProgram: Boolean,
    val isFeedbackAvailable: Boolean,
    val isUserCommented: Boolean,
    val averageMark: Double,
    val count: Int,
    val allocation: List<MarkCount>,
) : CommonReviewModel {
    /** [count] marks of [mark]. */
    class MarkCount(val mark: Int, val count: Int)
}
