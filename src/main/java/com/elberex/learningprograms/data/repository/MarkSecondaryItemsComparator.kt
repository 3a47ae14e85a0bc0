package com.elberex.learningprograms.data.repository

import com.elberex.learningprograms.data.models.LearningItemModel

/** Items with enough ratings for their mark to count first. */
internal class MarkSecondaryItemsComparator : Comparator<LearningItemModel> by EnoughComparator<Unit>()
