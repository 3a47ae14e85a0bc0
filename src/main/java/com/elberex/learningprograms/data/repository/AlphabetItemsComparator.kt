/*
 * Sorts learning items by name alone, handing every comparison to NameComparator.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.learningprograms.data.models.LearningItemModel

internal class AlphabetItemsComparator : Comparator<LearningItemModel> by NameComparator<Unit>()
