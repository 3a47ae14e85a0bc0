package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.Image

/**
 * A learning program of the "learning_items" widget. Flags ([new], [canSkip],
 * [canSkipByScore], [hasMaterialResult]) are 1 or 0; [status] is "completed", "appointed",
 * "in_progress", "fail" or "checking"; times are in seconds.
 */
class LearningProgramItem(
    val id: Int,
    val contentType: String?,
    val moduleId: Int,
    val baseUrl: String?,
    val name: String?,
    val order: Int,
    val new: Int,
    val imageOrigin: Image?,
    val imageMedium: Image?,
    val position: Int,
    val points: Int,
    val progress: Int,
    val status: String?,
    val canSkip: Int,
    val canSkipByScore: Int,
    val hasMaterialResult: Int,
    val maxPoints: Int,
    val deadlineDateLong: Int?,
    val deadlineNotificationDate: Int?,
    val endDate: Int?,
    val hasDevices: Boolean = false
) {
    val endTime: Long get() = (endDate ?: 0).toLong()
    val deadlineTime: Long get() = (deadlineDateLong ?: 0).toLong()
}
