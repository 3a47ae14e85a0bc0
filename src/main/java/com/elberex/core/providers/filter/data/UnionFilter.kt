package com.elberex.core.providers.filter.data

/**
 * An item that the filters of this package can filter: it implements the item interface of each
 * filter it takes part in (RequiredFilter.Filter, ModuleFilter.Filter, DeadlineFilter.Filter...).
 */
interface UnionFilter
