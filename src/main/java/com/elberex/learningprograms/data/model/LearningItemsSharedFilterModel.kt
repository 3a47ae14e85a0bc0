/*
 * Turns the filter screen's chosen options into the typed values a learning-item query takes. Each
 * getter picks its own option class out of filters and maps it, so one list serves every field. A
 * getter returns null, never an empty list or false, when nothing of its kind is chosen;
 * LearningItemSharedFilterRepository stores new copies of the model instead of changing it.
 */
package com.elberex.learningprograms.data.model

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.data.ContentTypeFilter
import com.elberex.core.providers.filter.data.DeadlineFilter
import com.elberex.core.providers.filter.data.RequiredFilter
import com.elberex.core.providers.filter.data.SortFilter
import com.elberex.core.providers.filter.data.StatusFilter
import com.elberex.learningprograms.data.api.LearningItemFilterQuery

/**
 * The filters the catalogue screens share: the chosen [tag] and the options chosen on the filter
 * screen ([filters]); each filter field is null when nothing of it is chosen.
 */
data class LearningItemsSharedFilterModel(
    val tag: Int? = null,
    val filters: List<FilterOption> = emptyList(),
) {
    /**
     * True when any required option is present, otherwise null; this getter never yields false.
     */
    val required: Boolean? get() = filters.any { it is RequiredFilter.RequiredOption }.takeIf { it }

    val contentType: List<String>? get() = filters.filterIsInstance<ContentTypeFilter.ContentTypeOption>()
        .map { it.contentType }.takeIf { it.isNotEmpty() }

    val status: List<StatusMaterial>? get() = filters.filterIsInstance<StatusFilter.StatusOption>()
        .map { it.status }.takeIf { it.isNotEmpty() }

    /** The deadline types (0 none, 1 in time, 2 passed, 3 missed) as deadline statuses. */
    val deadline: List<StatusMaterial>? get() = filters.filterIsInstance<DeadlineFilter.DeadlineStatusOption>()
        .map {
            // Traced: options of types 1 and 3 give [SUCCESS, ASSIGNED], and a type outside 1 to
            // 3, such as 0, gives NONE.
            when (it.type) {
                1 -> StatusMaterial.SUCCESS
                2 -> StatusMaterial.FAILURE
                3 -> StatusMaterial.ASSIGNED
                else -> StatusMaterial.NONE
            }
        }.takeIf { it.isNotEmpty() }

    /**
     * Only the first sort option counts. A type that matches none of the known constants gives
     * Default, and no sort option at all gives null.
     */
    val sort: LearningItemFilterQuery.Sort? get() = filters.filterIsInstance<SortFilter.SortOption>().firstOrNull()?.let {
        when (it.type) {
            SortFilter.SORT_NEW -> LearningItemFilterQuery.Sort.NewFirst
            SortFilter.SORT_ALPHABET -> LearningItemFilterQuery.Sort.Alphabet
            SortFilter.SORT_DEADLINE -> LearningItemFilterQuery.Sort.Deadline
            SortFilter.SORT_MARK -> LearningItemFilterQuery.Sort.Mark
            else -> LearningItemFilterQuery.Sort.Default
        }
    }
}
