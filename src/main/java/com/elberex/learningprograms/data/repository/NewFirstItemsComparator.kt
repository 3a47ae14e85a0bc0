/*
 * Puts new items first and, among equally new ones, the most recently updated.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.learningprograms.data.models.LearningItemModel

/** New items first, then the most recently updated. */
internal class NewFirstItemsComparator : Comparator<LearningItemModel> {
    /**
     * Passing b before a reverses both orders: true before false, and a later updatedAt before an
     * earlier one.
     */
    override fun compare(a: LearningItemModel, b: LearningItemModel): Int =
        compareValues(b.status.isNew, a.status.isNew).takeIf { it != 0 } ?: compareValues(b.updatedAt, a.updatedAt)
}
