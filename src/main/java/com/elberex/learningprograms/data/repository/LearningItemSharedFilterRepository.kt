/*
 * Keeps one filter model for the whole process. Each setter stores a copy with one field changed
 * and returns it, so the caller gets the new state without a second get.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.core.providers.filter.FilterOption
import com.elberex.learningprograms.data.model.LearningItemsSharedFilterModel
import javax.inject.Inject
import javax.inject.Singleton

/** The catalogue's filters, shared by its screens for as long as the app runs. */
@Singleton
class LearningItemSharedFilterRepository @Inject constructor() {
    private var model = LearningItemsSharedFilterModel()

    fun get(): LearningItemsSharedFilterModel = model

    fun setTag(tag: Int?): LearningItemsSharedFilterModel = model.copy(tag = tag).also { model = it }

    fun setFilter(filters: List<FilterOption>): LearningItemsSharedFilterModel =
        model.copy(filters = filters).also { model = it }

    /**
     * Drops the tag and the filter options at once.
     */
    fun clear() {
        model = LearningItemsSharedFilterModel()
    }
}
