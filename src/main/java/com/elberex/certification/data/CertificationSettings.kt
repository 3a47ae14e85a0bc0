package com.elberex.certification.data

/**
 * What a question screen shows: the [questions]; whether their options are shuffled; which right
 * answers are shown in review; whether each answer is checked (its result shown) before going on;
 * whether recommendations are shown; and a time limit in seconds (0: none).
 */
class CertificationSettings(
    val questions: List<Question<*>>,
    val shouldShuffleOptions: Boolean = false,
    val showCorrectAnswersSetting: AnswerVisibility = AnswerVisibility.Visible,
    val isShowResultEnabled: Boolean = false,
    val showAdviceSetting: Boolean = false,
    val isReview: Boolean = false,
    val timeLimit: Long = 0
) {
    /** Which right answers are shown: none, only those of wrongly answered questions, or all. */
    enum class AnswerVisibility { Hidden, OnlyFailed, Visible }
}
