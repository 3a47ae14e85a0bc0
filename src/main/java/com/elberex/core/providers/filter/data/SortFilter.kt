/*
 * Offers a single-choice sort group built from the configured sort types, and never removes items.
 */
package com.elberex.core.providers.filter.data

import android.content.Context
import com.elberex.core.R
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption

/**
 * The order of a list, one of [types] ([SORT_NEW], [SORT_ALPHABET], [SORT_DEADLINE], [SORT_MARK]);
 * the first is the default. It chooses an order and removes nothing: [apply] keeps every item, and
 * the list orders them by the chosen [SortOption].
 */
class SortFilter<T>(
    val context: Context,
    private val types: List<Int> = listOf(SORT_NEW, SORT_ALPHABET, SORT_DEADLINE, SORT_MARK),
) : com.elberex.core.providers.filter.Filter<T> {

    class SortOption(title: String, val type: Int) : FilterOption(title) {
        /**
         * Equality goes by sort type alone, so a saved choice matches the rebuilt option.
         */
        override fun equals(other: Any?): Boolean = other is SortOption && other.type == type

        override fun hashCode(): Int = type
    }

    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> = items

    /**
     * Order 0 puts sort first among the groups. Single choice makes the first type the default, so
     * listOf(SORT_DEADLINE, SORT_NEW) defaults to deadline.
     */
    override fun createOptions(items: List<T>): FilterGroup = FilterGroup(
        title = context.getString(R.string.common_filter_sort_text),
        order = 0,
        options = types.map { SortOption(title(it), it) },
        type = FilterGroup.TYPE_SINGLE,
    )

    /**
     * Any type other than the first three, including unknown values, gets the mark title.
     */
    private fun title(type: Int): String = context.getString(
        when (type) {
            SORT_NEW -> R.string.common_sort_new_first_text
            SORT_ALPHABET -> R.string.common_sort_alphabet_text
            SORT_DEADLINE -> R.string.common_sort_deadline_text
            else -> R.string.common_sort_mark_text
        }
    )

    companion object {
        // These are the values stored in SortOption.type, and options are compared by them.
        const val SORT_NEW = 1
        const val SORT_ALPHABET = 2
        const val SORT_DEADLINE = 3
        const val SORT_MARK = 4
    }
}
