/*
 * Each reward gets one long key, its award date when both that and assignmentId are positive, else
 * its order; swapped arguments give descending keys, e.g. date 500 with assignment 7 precedes
 * order 3.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.services.dto.RewardDto
import java.util.Comparator
import kotlin.comparisons.compareValues

// Descending: by award date for awarded, assigned rewards, otherwise by order.
internal class RewardDateComparator : Comparator<RewardDto> {
    override fun compare(o1: RewardDto, o2: RewardDto): Int {
        return compareValues(
            o2.awardDate.takeIf {
                o2.awardDate > 0L && o2.assignmentId > 0
            } ?: o2.order.toLong(),
            o1.awardDate.takeIf {
                o1.awardDate > 0L && o1.assignmentId > 0
            } ?: o1.order.toLong()
        )
    }
}
