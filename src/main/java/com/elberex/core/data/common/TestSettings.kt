/*
 * Keeps the raw nullable values from the server and gives each one with its fallback, so callers
 * never see null. Module settings and a test's own settings combine through merge, whose result
 * keeps raw values and can be merged again.
 */
package com.elberex.core.data.common

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * How a test is taken and shown: the pass mark in percent of the points ([percentGood]), whether
 * recommendations show, which right answers show in review ([showCorrectAnswersSetting]: 1 none,
 * 3 only for wrongly answered questions, else all), whether options are shuffled, and the time
 * limit in seconds (0: none). The company's
 * settings of the module, and a test's own ones over them ([merge]); a value not given is null.
 */
class TestSettings(
    @SerializedName("percent_good") private val percentGoodValue: Int? = null,
    @SerializedName("show_recommendations") private val showRecommendationsValue: Int? = null,
    @SerializedName("show_correct_answers") private val showCorrectAnswersValue: Int? = null,
    @SerializedName("shuffle_answers") private val shuffleAnswersValue: Int? = null,
    @SerializedName("time_limit") private val timeLimitValue: Long? = null
) : Serializable {

    /**
     * With no pass mark from the module or the test, the pass mark is 70 percent.
     */
    val percentGood: Int
        get() = percentGoodValue ?: DEFAULT_PERCENT_GOOD

    val showRecommendations: Boolean
        get() = showRecommendationsValue == 1

    /**
     * 2 is the fallback, which shows all right answers.
     */
    val showCorrectAnswersSetting: Int
        get() = showCorrectAnswersValue ?: 2

    /**
     * Null or any value but 1 keeps options in order.
     */
    val shuffleAnswers: Boolean
        get() = shuffleAnswersValue == 1

    val timeLimit: Long
        get() = timeLimitValue ?: 0

    /** These settings with [other]'s given values over them. */
    fun merge(other: TestSettings?): TestSettings = TestSettings(
        other?.percentGoodValue ?: percentGoodValue,
        other?.showRecommendationsValue ?: showRecommendationsValue,
        other?.showCorrectAnswersValue ?: showCorrectAnswersValue,
        other?.shuffleAnswersValue ?: shuffleAnswersValue,
        other?.timeLimitValue ?: timeLimitValue
    )

    companion object {
        const val DEFAULT_PERCENT_GOOD = 70
    }
}
