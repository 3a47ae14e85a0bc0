package com.elberex.myteam.services.dtos

import com.elberex.commonresources.data.api.Image

/**
 * A team member's results of a test: [status] "passed", "failed" or "in_progress", the best
 * [percent], [attempts] of [maxAttempts] (0: no limit), the [time] spent in seconds, [lastActive]
 * in seconds, and the answers of the best attempt.
 */
class TestAnswersDto(
    val id: Int,
    val name: String,
    val image: Image?,
    val status: String,
    val percent: Int,
    val attempts: Int,
    val maxAttempts: Int,
    val time: Int,
    val lastActive: Int,
    val canReward: Int,
    val answers: List<AnswerDto>?
) {
    /** A question, the member's [answer] and whether it is [isCorrect] (1). */
    class AnswerDto(val question: String, val answer: String?, val isCorrect: Int)
}
