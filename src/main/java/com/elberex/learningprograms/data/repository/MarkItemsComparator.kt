package com.elberex.learningprograms.data.repository

import com.elberex.learningprograms.data.models.LearningItemModel

/** The highest rating first. */
internal class MarkItemsComparator : Comparator<LearningItemModel> by RatingComparator<Unit>()
