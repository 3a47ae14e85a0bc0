/*
 * Converts between FilterModel, the stored filter of a team material list, and the flat list of
 * FilterOption objects the filter screen works with. Each non-null field becomes one option, and
 * types become one option per content type. The reverse direction takes the first option of each
 * kind. Empty lists and a false required flag become null in both directions, so a round trip of
 * an unfiltered model gives an empty FilterModel.
 */
package com.elberex.myteam.data

import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.data.ContentTypeFilter
import com.elberex.core.providers.filter.data.DaysIntervalFilter
import com.elberex.core.providers.filter.data.DeadlineFilter
import com.elberex.core.providers.filter.data.RequiredFilter
import com.elberex.core.providers.filter.data.SelectFilter
import com.elberex.core.providers.filter.data.SortFilter
import com.elberex.myteam.data.models.FilterModel

/**
 * Turns a team material list's saved filter into the filter screen's chosen options and back.
 * Options match by value, so the titles of the options made here are not shown.
 */
class FilterOptionsConverter {

    fun getFilterOptions(model: FilterModel): List<FilterOption> {
        val options = mutableListOf<FilterOption>()
        // Only true adds the option; false and null both mean the list is not filtered by it.
        if (model.isRequired == true) options += RequiredFilter.RequiredOption("")
        model.types.orEmpty().forEach { options += ContentTypeFilter.ContentTypeOption("", it) }
        model.order?.let { options += SortFilter.SortOption("", it) }
        model.deadline?.let { options += DeadlineFilter.DeadlineStatusOption("", it) }
        model.countDays?.let { options += DaysIntervalFilter.DaysOption("", it) }
        // Both kinds are SelectOptions, told apart only by the categories or users type key, which
        // ids reads back.
        model.categoryIds?.takeIf { it.isNotEmpty() }?.let { options += selected("categories", it) }
        model.userIds?.takeIf { it.isNotEmpty() }?.let { options += selected("users", it) }
        return options
    }

    fun getFilterData(options: List<FilterOption>): FilterModel = FilterModel(
        isRequired = options.any { it is RequiredFilter.RequiredOption }.takeIf { it },
        types = options.filterIsInstance<ContentTypeFilter.ContentTypeOption>().map { it.contentType }.takeIf { it.isNotEmpty() },
        order = options.filterIsInstance<SortFilter.SortOption>().firstOrNull()?.type,
        deadline = options.filterIsInstance<DeadlineFilter.DeadlineStatusOption>().firstOrNull()?.type,
        countDays = options.filterIsInstance<DaysIntervalFilter.DaysOption>().firstOrNull()?.days,
        categoryIds = ids(options, "categories"),
        userIds = ids(options, "users")
    )

    private fun selected(type: String, ids: List<Int>) =
        SelectFilter.SelectOption("", type, ids).apply { state = SelectFilter.SelectOption("", type, ids) }

    /**
     * Returns the chosen ids of the first option with this type key, or null when there is none or
     * its ids are empty.
     */
    private fun ids(options: List<FilterOption>, type: String): List<Int>? =
        options.filterIsInstance<SelectFilter.SelectOption>().firstOrNull { it.type == type }?.chosenIds?.takeIf { it.isNotEmpty() }
}
