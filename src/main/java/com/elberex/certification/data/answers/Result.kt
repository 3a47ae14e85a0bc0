/*
 * Reuses ToggleAnswer for a grid cell. A cell is correct only for CORRECT. It is selected, and so
 * answered, for every status but NOT_ANSWERED.
 */
package com.elberex.certification.data.answers

/**
 * One cell of a results grid: how a question went ([status]), the points of a reviewed answer
 * ([score]), and whether it has a reviewer's comment or a recommendation (advice).
 */
class Result(
    val status: Status,
    val score: Int? = null,
    private val hasComment: Boolean = false,
    private val hasRecommendation: Boolean = false,
    val locked: Boolean = false,
    private val hasAdvice: Boolean = false
) : ToggleAnswer(0, status == Status.CORRECT) {

    enum class Status { CORRECT, WRONG, ANSWERED, NOT_ANSWERED }

    init {
        isSelected = status != Status.NOT_ANSWERED
    }

    fun hasComment(): Boolean = hasComment

    /**
     * True when either the recommendation flag or the advice flag was given.
     */
    fun hasRecommendation(): Boolean = hasRecommendation || hasAdvice
}
