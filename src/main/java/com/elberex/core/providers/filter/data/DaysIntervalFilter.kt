/*
 * Supplies period options only, and apply passes the items through unchanged.
 */
package com.elberex.core.providers.filter.data

import android.content.Context
import com.elberex.core.R
import com.elberex.core.providers.filter.Filter
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.quantityString

/**
 * The period of a list: the last [DaysOption.days] days (7, 30 or 90). It removes nothing itself:
 * the list is filtered where it is loaded.
 */
class DaysIntervalFilter<T>(val context: Context) : Filter<T> {

    class DaysOption(title: String, val days: Int) : FilterOption(title) {
        /**
         * Equality goes by day count alone, so a saved 30-day option matches the newly built one.
         */
        override fun equals(other: Any?): Boolean = other is DaysOption && other.days == days

        override fun hashCode(): Int = days
    }

    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> = items

    override fun createOptions(items: List<T>): FilterGroup = FilterGroup(
        title = context.getString(R.string.common_period_text),
        order = 2,
        options = DAYS.map { option(context, it) },
        type = FilterGroup.TYPE_MULTIPLE,
        availabilityProvider = { option, chosen -> chosen.none { it is DaysOption && it != option } }
    )

    companion object {
        // The periods offered, in display order.
        val DAYS = listOf(7, 30, 90)

        // The title is the plural string for the day count, with that count formatted in; equality
        // ignores the title.
        fun option(context: Context, days: Int) =
            DaysOption(context.quantityString(R.plurals.common_last_d_days_text, days, days), days)
    }
}
