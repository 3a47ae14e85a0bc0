/*
 * Sorts learning items by deadline, using the name only to break deadline ties.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.learningprograms.data.models.LearningItemModel

/** The nearest deadline first, items without one last; then by name. */
internal class DeadlineItemsComparator : Comparator<LearningItemModel> {
    private val byDeadline = DeadlineComparator<Unit>()
    private val byName = NameComparator<Unit>()

    /**
     * A tie from byDeadline becomes null through takeIf, so the name comparison decides.
     */
    override fun compare(a: LearningItemModel, b: LearningItemModel): Int =
        byDeadline.compare(a, b).takeIf { it != 0 } ?: byName.compare(a, b)
}
