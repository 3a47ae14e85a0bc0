/*
 * Orders items by review rating from highest to lowest, using -1 as the rating for items with no
 * review or no rating.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.learningprograms.data.models.LearningItemModel

/**
 * The comparator for sorting items by ratings.
 */
internal class RatingComparator<T> : Comparator<LearningItemModel> {
    override fun compare(newItem: LearningItemModel, oldItem: LearningItemModel): Int {
        return compareValues(oldItem.review?.rating ?: -1.toFloat(), newItem.review?.rating ?: -1.toFloat())
    }
}
