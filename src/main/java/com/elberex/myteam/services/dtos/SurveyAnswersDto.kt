package com.elberex.myteam.services.dtos

/** A team member's answers to a survey; [completedAt] in seconds (0: not finished). */
class SurveyAnswersDto(
    val id: Int,
    val name: String,
    val completedAt: Int,
    val canReward: Int,
    val answers: List<AnswerDto>?
) {
    /** A question and the member's [answer] with their [comment]. */
    class AnswerDto(val id: Int, val question: String, val answer: String?, val comment: String?)
}
