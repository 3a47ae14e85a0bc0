/*
 * Holds one question's answer inside a user's test record and scores it against the stored
 * question. Choice questions are scored by comparing sets of option ids, and open questions only
 * by the reviewer's status.
 */
package com.elberex.attestation.data.db.test_statistic

import com.elberex.attestation.data.db.tests.TestQuestion
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The user's answer to one question ([id]) of an attempt: the options picked, or the text of an
 * open answer. [status] is "success" or "fail"; an open answer is "checking" until a reviewer
 * scores it ([scores]) and may comment on it ([adminComment]).
 */
class TestUserResult(
    @SerializedName("id") val id: Int,
    @SerializedName("user_answers") private val answers: List<Int>? = null,
    @SerializedName("user_comment") private val comment: String? = null,
    @SerializedName("admin_comment") private val reviewerComment: String? = null,
    @SerializedName("status") var status: String? = null,
    @SerializedName("scores") val scores: Int? = null
) : Serializable {

    /**
     * A parsed record may lack these fields, so each getter turns a null into an empty value and
     * callers never check for null.
     */
    val userAnswers: List<Int>
        get() = answers.orEmpty()

    val userComment: String
        get() = comment.orEmpty()

    val adminComment: String
        get() = reviewerComment.orEmpty()

    /**
     * A comment of only spaces does not count as an answer, so no options plus "  " gives false.
     */
    fun isQuestionAnswered(): Boolean = userAnswers.isNotEmpty() || userComment.isNotBlank()

    /**
     * 1 when [question] is answered right: exactly its right options are picked, or, for an open
     * question, the reviewer accepted the answer; else 0.
     */
    fun getQuestionCompletionScore(question: TestQuestion): Int {
        // Open questions are scored by status alone, so "checking" and "fail" both give 0.
        if (question.isOpen) return if (status == STATUS_SUCCESS) 1 else 0
        val correct = question.options.filter { it.isCorrect }.map { it.id }.toSet()
        // Comparing sets ignores order and repeats: with right options {3, 5}, answers [5, 3] give
        // 1, while [3] or [3, 5, 7] give 0. A question with no right options always gives 0.
        return if (correct.isNotEmpty() && correct == userAnswers.toSet()) 1 else 0
    }

    companion object {
        const val STATUS_SUCCESS = "success"
        const val STATUS_FAIL = "fail"
        const val STATUS_CHECKING = "checking"
    }
}
