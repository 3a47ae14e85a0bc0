/*
 * Orders items by name ascending, ignoring case: both names are lowercased first, so "Java" and
 * "java" compare as equal.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.learningprograms.data.models.LearningItemModel

/**
 * The comparator sorting items by name.
 */
internal class NameComparator<T> : Comparator<LearningItemModel> {
    override fun compare(newItem: LearningItemModel, oldItem: LearningItemModel): Int {
        val str1 = newItem.name.lowercase()
        val str2 = oldItem.name.lowercase()
        return compareValues(str1, str2)
    }
}
