/*
 * Orders items by review isEnough in descending order, because the arguments are swapped, so items
 * without a review sort last.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.learningprograms.data.models.LearningItemModel

/**
 * The comparator sorting positive and negative reviews.
 */
internal class EnoughComparator<T> : Comparator<LearningItemModel> {
    override fun compare(newItem: LearningItemModel, oldItem: LearningItemModel): Int {
        return compareValues(oldItem.review?.isEnough, newItem.review?.isEnough)
    }
}
