/*
 * Narrows a list to the items whose status is among the chosen options, and supplies the four
 * status options, titled from string resources, as the status filter group. The options handed to
 * apply may be of any filter: only StatusOption ones count here, and with none of them the list
 * comes back unchanged.
 */
package com.elberex.core.providers.filter.data

import android.content.Context
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.R
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption

/** Filters items by the user's status of them: not started, in progress, passed, failed. */
class StatusFilter<T>(val context: Context) : com.elberex.core.providers.filter.Filter<T> {

    interface Filter : UnionFilter {
        fun getStatus(): StatusMaterial
    }

    class StatusOption(title: String, val status: StatusMaterial) : FilterOption(title) {
        /**
         * Options are equal by status alone, so two options of one status with different titles
         * count as one; hashCode follows the same rule.
         */
        override fun equals(other: Any?): Boolean = other is StatusOption && other.status == status

        override fun hashCode(): Int = status.hashCode()
    }

    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> {
        val statuses = arguments.filterIsInstance<StatusOption>().map { it.status }
        if (statuses.isEmpty()) return items
        // Once any status is chosen, an item that does not implement Filter is dropped. Example:
        // choosing SUCCESS from a (SUCCESS), b (FAILURE) and c (no Filter) keeps only a.
        return items.filter { it is Filter && it.getStatus() in statuses }
    }

    override fun createOptions(items: List<T>): FilterGroup = FilterGroup(
        title = context.getString(R.string.common_filter_status_text),
        order = 5,
        options = listOf(
            StatusOption(context.getString(R.string.common_status_assigned_text), StatusMaterial.ASSIGNED),
            StatusOption(context.getString(R.string.common_status_in_progress_text), StatusMaterial.IN_PROGRESS),
            StatusOption(context.getString(R.string.common_status_success_text), StatusMaterial.SUCCESS),
            StatusOption(context.getString(R.string.common_status_failure_text), StatusMaterial.FAILURE),
        ),
    )
}
