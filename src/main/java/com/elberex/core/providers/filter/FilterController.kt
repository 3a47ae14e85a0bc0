/*
 * Holds the filters in the order they are added and produces their option groups. Filters must be
 * added and sourceItems set before createOptions is called.
 */
package com.elberex.core.providers.filter

/**
 * The filters of a list and the options chosen for them ([arguments]), handed to the filter screen
 * and back. [sourceItems] are the items the option groups are made from.
 */
class FilterController<T> {
    private val filters = mutableListOf<Filter<T>>()

    /**
     * Empty by default, so createOptions builds its groups from no items until this is set.
     */
    var sourceItems: List<T> = emptyList()

    /**
     * Every chosen option of every filter, in one flat list.
     */
    var arguments: List<FilterOption> = emptyList()

    fun addFilter(filter: Filter<T>) {
        filters.add(filter)
    }

    /** The option groups of the filters for [sourceItems], by their order. */
    fun createOptions(): List<FilterGroup> =
        filters.mapNotNull { it.createOptions(sourceItems) }.sortedBy { it.order }

    /** Whether any option is chosen. */
    fun hasFilters(): Boolean = arguments.isNotEmpty()
}
