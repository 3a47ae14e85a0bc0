/*
 * Keeps only items that report themselves as required, but only while the single "only compulsory"
 * option is selected. createOptions offers that one option and a hint that depends on which
 * content types are present among the items.
 */
package com.elberex.core.providers.filter.data

import android.content.Context

import com.elberex.core.R
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption

class RequiredFilter<T>(val context: Context) : com.elberex.core.providers.filter.Filter<T> {

    interface Filter : UnionFilter {
        fun isRequired(): Boolean
        fun getContentType(): String
    }

    /**
     * Any two RequiredOption instances are equal and share a hash code, so a selection matches
     * regardless of the option's name.
     */
    class RequiredOption(name: String) : FilterOption(name) {
        override fun equals(other: Any?): Boolean {
            return other is RequiredOption
        }

        override fun hashCode(): Int = javaClass.hashCode()
    }

    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> {
        val filteredArguments = arguments.filterIsInstance<RequiredOption>()

        // When the option isn't selected, all items are returned unchanged, including items that
        // do not implement Filter.
        if (filteredArguments.isEmpty()) return items

        return items.filter { item -> item is Filter && item.isRequired() }
    }

    override fun createOptions(items: List<T>): FilterGroup {
        val filtered = items.filterIsInstance<Filter>()

        return FilterGroup(
            title = context.getString(R.string.common_required_field_text),
            hint = getDescriptionForTypes(filtered),
            order = 3,
            options = listOf(
                RequiredOption(
                    name = context.getString(R.string.common_filters_only_compulsory_text)
                )
            )
        )
    }

    /**
     * Tests together with interviews gives the broader hint, and tests alone gives the tests hint;
     * without tests the result is null, even when interviews are present.
     */
    private fun getDescriptionForTypes(items: List<Filter>): String? {
        return if (items.any { it.getContentType() == "tests" }) {
            if (items.any { it.getContentType() == "interviews" }) {
                return context.getString(R.string.common_filters_mandatory_filter_would_hide_stuff_hint_text)
            } else {
                return context.getString(R.string.common_filters_mandatory_filter_would_hide_tests_hint_text)
            }
        } else {
            null
        }
    }

}
