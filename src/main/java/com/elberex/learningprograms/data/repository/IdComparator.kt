package com.elberex.learningprograms.data.repository

import com.elberex.learningprograms.data.models.LearningItemModel

/**
 * The comparator for sorting items by ids.
 */
internal class IdComparator<T> : Comparator<LearningItemModel> {
    override fun compare(newItem: LearningItemModel, oldItem: LearningItemModel): Int {
        // The arguments are swapped, so items sort by id in descending order.
        return compareValues(oldItem.id, newItem.id)
    }
}
