/*
 * Orders learning items by ascending deadline time, and uses Int.MAX_VALUE as the key for any item
 * that has no deadline.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.learningprograms.data.models.LearningItemModel

/**
 * The comparator for sorting learning items by deadlines.
 */
internal class DeadlineComparator<T> : Comparator<LearningItemModel> {
    override fun compare(newItem: LearningItemModel, oldItem: LearningItemModel): Int {
        return compareValues(
            newItem.deadline?.time ?: Int.MAX_VALUE,
            oldItem.deadline?.time ?: Int.MAX_VALUE
        )
    }
}
