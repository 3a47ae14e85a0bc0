/*
 * One row of the answer history. The raw status string becomes the row's indicator, and points is
 * null for an answer without points.
 */
package com.elberex.tasks.data.models

/**
 * One of the user's submitted answers in the history: [status] is "checking", "completed",
 * "failed", "rejected" (needs improvement) or "none"; [createdAt] in Unix seconds.
 */
class AnswerModel(
    val id: Int,
    val status: String,
    val createdAt: Long,
    val hasComment: Boolean,
    val hasStatusChanged: Boolean,
    val task: HistoryTaskModel,
    val points: Points?
) {
    class Points(val points: Int, val maxPoints: Int)
}
