/*
 * Sorts learning program items ascending by order; e.g. orders 3, 1, 2 become 1, 2, 3.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.view.results_widget.LearningProgramItem
import java.util.Comparator
import kotlin.comparisons.compareValues

class LearningProgramOrderComparator : Comparator<LearningProgramItem> {
    override fun compare(o1: LearningProgramItem, o2: LearningProgramItem): Int {
        return compareValues(o1.order, o2.order)
    }
}
