package com.elberex.learningprograms.data.db.tables

import java.io.Serializable

/**
 * The user's answer to question [id] of a test attempt: the options picked ([userAnswers]), the
 * text and files of an open question, its [status] ("completed", "failure", "in_progress",
 * "checking" or "none"), a reviewer's [comment] and the points it earned ([scores]).
 */
class LearningProgramTestUserResult(
    val id: Int = 0,
    val userAnswers: List<Int> = emptyList(),
    val files: List<MaterialQuestionFile> = emptyList(),
    val userAnswer: String? = null,
    val status: String = "none",
    val comment: String = "",
    var scores: Int = 0,
) : Serializable {
    /** Whether the user gave any answer (an option, a text or a file). */
    val isQuestionAnswered: Boolean
        get() = userAnswers.isNotEmpty() || !userAnswer.isNullOrEmpty() || files.isNotEmpty()
}
