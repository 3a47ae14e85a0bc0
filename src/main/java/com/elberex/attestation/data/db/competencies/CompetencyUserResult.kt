/*
 * Works out from a question's answer options whether the user answered it and whether the answer
 * is fully right.
 */
package com.elberex.attestation.data.db.competencies

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A question of a competency test with the user's answer to it, and the recommendation on it. */
class CompetencyUserResult(
    @SerializedName("id") val id: Int,
    @SerializedName("question") val question: String? = null,
    @SerializedName("recommendation") val recommendation: String? = null,
    @SerializedName("user_answers") private val answers: List<CompetencyUserAnswer>? = null
) : Serializable {

    val userAnswers: List<CompetencyUserAnswer>
        get() = answers.orEmpty()

    /**
     * A question counts as answered once any option is checked. It is right only if, in addition,
     * every option's checked flag matches its correct flag. With A right and checked and B wrong
     * but checked, the question is answered yet not right; with no options it is neither.
     */
    val isQuestionAnswered: Boolean
        get() = userAnswers.any { it.checked }

    /** Exactly the right options were picked. */
    val isCorrectAnswered: Boolean
        get() = isQuestionAnswered && userAnswers.all { it.checked == it.correct }
}
