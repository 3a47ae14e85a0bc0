/*
 * Orders items by their order value descending, because the second argument is compared before the
 * first.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.learningprograms.data.models.LearningItemModel

/**
 * The comparator for sorting items by orders.
 */
internal class OrderComparator<T> : Comparator<LearningItemModel> {
    override fun compare(newItem: LearningItemModel, oldItem: LearningItemModel): Int {
        return compareValues(oldItem.order, newItem.order)
    }
}
