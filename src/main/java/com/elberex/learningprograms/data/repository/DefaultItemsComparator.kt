/*
 * Sorts learning items into catalogue order, with names breaking ties.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.learningprograms.data.models.LearningItemModel

/** The catalogue order: by order, then by name. */
internal class DefaultItemsComparator : Comparator<LearningItemModel> {
    private val byName = NameComparator<Unit>()

    /**
     * Items with equal order, say both 2, are sorted by name; otherwise the smaller order goes
     * first.
     */
    override fun compare(a: LearningItemModel, b: LearningItemModel): Int =
        compareValues(a.order, b.order).takeIf { it != 0 } ?: byName.compare(a, b)
}
