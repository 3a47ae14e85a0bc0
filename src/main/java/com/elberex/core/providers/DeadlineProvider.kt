/*
 * Computes a material's deadline status from three unix-second times. The checks run in priority
 * order: finished, then overdue, then in the notice period, then assigned.
 */
package com.elberex.core.providers

import com.elberex.commonresources.data.StatusMaterial
import javax.inject.Inject

/**
 * The state of a material's deadline (times are unix seconds; 0: none): [StatusMaterial.SUCCESS]
 * when the material was finished by the deadline, [StatusMaterial.FAILURE] when the deadline passed
 * first, [StatusMaterial.WARNING] from the notice time on, else [StatusMaterial.ASSIGNED].
 */
class DeadlineProvider @Inject constructor() {

    /** The text shown for a deadline of [status] at [time] (unix seconds). */
    interface StatusStringProvider {
        fun getText(status: StatusMaterial, time: Int): CharSequence
    }

    /**
     * Widens the Int times to Long and evaluates them against the current time.
     */
    fun getDeadlineStatus(endTime: Int, noticeTime: Int, statisticEndTime: Int): StatusMaterial =
        getStatus(endTime.toLong(), noticeTime.toLong(), statisticEndTime.toLong())

    /**
     * now defaults to the current time in whole seconds, so the same rules can be evaluated
     * against another moment.
     */
    fun getStatus(endTime: Long, noticeTime: Long, statisticEndTime: Long, now: Long = System.currentTimeMillis() / 1000): StatusMaterial = when {
        // A finish counts as success when there is no deadline or the finish is on or before it.
        // With end 100, a finish at 100 gives SUCCESS, while a finish at 101 falls through and
        // gives FAILURE once now passes 100.
        statisticEndTime > 0 && (endTime == 0L || statisticEndTime <= endTime) -> StatusMaterial.SUCCESS
        endTime > 0 && now > endTime -> StatusMaterial.FAILURE
        // The range 1..now excludes a zero notice time and any notice time in the future. With
        // notice 50 and now 60, the result is WARNING.
        noticeTime in 1..now -> StatusMaterial.WARNING
        else -> StatusMaterial.ASSIGNED
    }
}
