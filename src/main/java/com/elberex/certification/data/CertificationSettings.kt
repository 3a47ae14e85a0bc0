package com.elberex.certification.data

/**
 * What a question screen shows: the [questions]; whether their options are shuffled; which right
 * answers are shown with the results; whether the questions show their results (answers given
 * already, which can't be changed: a review); whether recommendations are shown with the results;
 * and a time limit in seconds (0: none).
 */
class CertificationSettings(
    val questions: List<Question<*>>,
    val shouldShuffleOptions: Boolean = false,
    val showCorrectAnswersSetting: AnswerVisibility = AnswerVisibility.Visible,
    val isShowResultEnabled: Boolean = false,
    val showAdviceSetting: Boolean = false,
    val timeLimit: Long = 0
) {
    /** Which right answers are shown: none, only those of wrongly answered questions, or all. */
    enum class AnswerVisibility { Hidden, OnlyFailed, Visible }
}
