/*
 * Offers one option per configured content type. It keeps only the items that implement the nested
 * Filter and report a chosen type.
 */
package com.elberex.core.providers.filter.data

import android.content.Context
import com.elberex.core.R
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption

/** Filters items by content type, one option per type of [contentTypes]. */
class ContentTypeFilter<T>(val context: Context, private val contentTypes: List<String>) :
    com.elberex.core.providers.filter.Filter<T> {

    /**
     * Items must implement this to be matched. getContentType returns the string that is compared
     * with the options' types.
     */
    interface Filter : UnionFilter {
        fun getContentType(): String
    }

    class ContentTypeOption(title: String, val contentType: String) : FilterOption(title) {
        /**
         * Equality goes by content type alone; titles are ignored.
         */
        override fun equals(other: Any?): Boolean = other is ContentTypeOption && other.contentType == contentType

        override fun hashCode(): Int = contentType.hashCode()
    }

    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> {
        // Options that belong to other filters are skipped by their class.
        val types = arguments.filterIsInstance<ContentTypeOption>().map { it.contentType }
        // When no type is chosen, nothing is filtered.
        if (types.isEmpty()) return items
        // Items that do not implement Filter are dropped whenever any type is chosen. Several
        // chosen types act as OR, so choosing tests and trajectory keeps both kinds.
        return items.filter { it is Filter && it.getContentType() in types }
    }

    /**
     * The items are not used here. The options follow contentTypes in its given order, and the
     * group keeps the default multiple choice.
     */
    override fun createOptions(items: List<T>): FilterGroup = FilterGroup(
        title = context.getString(R.string.common_filter_content_type_text),
        order = 1,
        options = contentTypes.map { ContentTypeOption(title(it), it) },
    )

    /**
     * Only three types have localized titles; any other type is shown as its raw string.
     */
    private fun title(type: String): String = when (type) {
        "trajectory" -> context.getString(R.string.common_trajectories_default_text)
        "learning_programs" -> context.getString(R.string.common_learning_journeys_text)
        "tests" -> context.getString(R.string.common_tests_text)
        else -> type
    }
}
