/*
 * Filters items that implement the nested Filter by their deadline status. All four statuses are
 * offered, any number may be chosen, and the chosen statuses are matched as OR.
 */
package com.elberex.core.providers.filter.data

import android.content.Context
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.utils.CoreStringProvider

/**
 * Filters items by their deadline status, several statuses at once. Content without a deadline
 * (tests, interviews, events) only has status 0, so choosing other statuses hides it.
 */
class DeadlineFilter<T>(val context: Context) : com.elberex.core.providers.filter.Filter<T> {

    /**
     * Items that do not implement this are removed whenever any status is chosen.
     */
    interface Filter : UnionFilter {
        /** One of [DeadlineStatusOption.type]'s values. */
        fun getDeadlineStatus(): Int
    }

    /** [type]: 0 without a deadline, 1 in time, 2 deadline passed, 3 deadline missed. */
    class DeadlineStatusOption(title: String, val type: Int) : FilterOption(title) {
        /**
         * Equality goes by status type alone, so a saved option matches the rebuilt one whatever
         * its title.
         */
        override fun equals(other: Any?): Boolean = other is DeadlineStatusOption && other.type == type

        override fun hashCode(): Int = type
    }

    private val strings = CoreStringProvider(context)

    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> {
        // Only this class's DeadlineStatusOption counts. DeadlineStatusComponentFilter's option of
        // the same name is another class, so it is ignored.
        val types = arguments.filterIsInstance<DeadlineStatusOption>().map { it.type }
        // When no status is chosen, every item is kept.
        if (types.isEmpty()) return items
        // Choosing statuses 1 and 3 keeps the items whose status is 1 or 3.
        return items.filter { it is Filter && it.getDeadlineStatus() in types }
    }

    /**
     * Order 4 puts this group after the required group. The option types 0 to 3 are the values
     * that getDeadlineStatus reports.
     */
    override fun createOptions(items: List<T>): FilterGroup = FilterGroup(
        title = strings.getFilterDeadlineGroupTitle(),
        order = 4,
        options = listOf(
            DeadlineStatusOption(strings.getDeadlineWithoutDateString(), 0),
            DeadlineStatusOption(strings.getDeadlineMeetDateString(), 1),
            DeadlineStatusOption(strings.getDeadlinePassedDateString(), 2),
            DeadlineStatusOption(strings.getDeadlineNotPassedDateString(), 3)
        )
    )
}
