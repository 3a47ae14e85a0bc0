/*
 * Keeps a competency test's review settings as raw nullable values and derives the effective ones,
 * so a null can mean "not set" during a merge. Example: the module's {3, null} merged with a
 * test's {null, 1} gives {3, 1}, which shows right answers only for wrong answers and shows
 * recommendations; a null in other never clears a value.
 */
package com.elberex.attestation.data.db.competencies

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * How a competency test's answers are reviewed: which right answers show
 * ([showCorrectAnswersSetting]: 1 none, 3 only for wrongly answered questions, else all) and
 * whether recommendations show. The module's settings, and a test's own ones over them ([merge]).
 */
class CompetenciesTestSettings(
    @SerializedName("show_correct_answers") private val showCorrectAnswersValue: Int? = null,
    @SerializedName("show_recommendations") private val showRecommendationsValue: Int? = null
) : Serializable {

    /**
     * A missing value counts as 2, which the rules above treat as showing all right answers.
     */
    val showCorrectAnswersSetting: Int
        get() = showCorrectAnswersValue ?: 2

    /**
     * Recommendations show only when the value is exactly 1; null, 0 or any other number hides
     * them.
     */
    val showRecommendations: Boolean
        get() = showRecommendationsValue == 1

    /** These settings with [other]'s given values over them. */
    fun merge(other: CompetenciesTestSettings?): CompetenciesTestSettings = CompetenciesTestSettings(
        other?.showCorrectAnswersValue ?: showCorrectAnswersValue,
        other?.showRecommendationsValue ?: showRecommendationsValue
    )
}
