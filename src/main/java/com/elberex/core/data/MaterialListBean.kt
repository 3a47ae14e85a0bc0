package com.elberex.core.data

import com.elberex.commonresources.data.api.Image

/**
 * One material of a results list (a test, survey, event or learning item of a user).
 * [turns] and [currentTurn] are the attempts of a test (the questions of a survey; for events
 * [currentTurn] is the application state 0..6, for learning items the progress percent);
 * [startDate] is in milliseconds, 0 when there is none; [deadlineTitleInfo] is the deadline label
 * with the colour resource it is shown in.
 */
class MaterialListBean(
    val name: String?,
    val type: ResultType,
    val status: MaterialStatus,
    val image: Image? = null,
    val isAvailable: Boolean = true,
    val isChecking: Boolean = false,
    val isNew: Boolean = false,
    val hasNewResults: Boolean = false,
    val userScore: Int = 0,
    val maxScores: Int = 0,
    val turns: Int = 0,
    val currentTurn: Int = 0,
    val startDate: Long = 0,
    val deadlineTitleInfo: Pair<String?, Int>? = null
)
