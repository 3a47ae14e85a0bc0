/*
 * The contract each filter implements: createOptions builds the group that is shown, and apply
 * narrows the items using the chosen options.
 */
package com.elberex.core.providers.filter

/**
 * One filter of a [FilterController]: the option group it offers for the items, and the items
 * that pass the chosen options (the options of other filters are ignored).
 */
interface Filter<T> {
    /**
     * Receives the options of all filters, and each implementation picks out its own options by
     * their class.
     */
    fun apply(items: List<T>, arguments: List<FilterOption>): List<T>

    /** The group shown on the filter screen; null when the filter has nothing to offer. */
    fun createOptions(items: List<T>): FilterGroup?
}
