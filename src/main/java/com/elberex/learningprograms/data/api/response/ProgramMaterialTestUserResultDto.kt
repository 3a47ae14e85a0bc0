/*
 * Holds a user's result for a program material test: answers, uploaded files, review text, score
 * and a status string.
 */
package com.elberex.learningprograms.data.api.response

internal class ProgramMaterialTestUserResultDto(
    val id: Int,
    var userAnswers: Map<Int, Int?>?,
    var userAnswerFiles: List<FileAnswer>?,
    val answer: String?,
    val status: String?,
    val comment: String?,
    val recommendation: String?,
    val scores: Int?
) {
    /**
     * The expected values for status; the nullable field is never checked against them.
     */
    companion object {
        const val STATUS_SUCCESS = "success"
        const val STATUS_FAILURE = "fail"
        const val STATUS_IN_PROGRESS = "in_progress"
        const val STATUS_CHECKING = "checking"
    }
}
