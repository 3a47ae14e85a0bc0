/*
 * Sorts learning items from highest to lowest order by passing the second item to compareValues
 * first.
 */
package com.elberex.profile.screens.profile

import com.elberex.learningprograms.data.models.LearningItemModel
import java.util.Comparator
import kotlin.comparisons.compareValues

// Descending by order.
class LearningItemOrderComparator : Comparator<LearningItemModel> {
    override fun compare(o1: LearningItemModel, o2: LearningItemModel): Int {
        return compareValues(o2.order, o1.order)
    }
}
