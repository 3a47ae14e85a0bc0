package com.elberex.core.services.isnew

/**
 * A module's new items: all of them ([count]) and by entity type ([counts], e.g. "task",
 * "task_answer").
 */
class IsNewCountDto(
    val count: Int,
    val counts: Map<String, Int>?,
)
