/*
 * A one-option filter for component lists. createOptions always offers a single required-only
 * option, and apply keeps only the components containing IsRequiredComponent when that option is
 * among the arguments.
 */
package com.elberex.core.providers.filter.components

import android.content.Context
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsRequiredComponent
import com.elberex.core.providers.filter.Filter
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.utils.CoreStringProvider

/** "Required only" for component lists: keeps the items marked [IsRequiredComponent]. */
class RequiredComponentFilter(context: Context) : Filter<ComponentData> {

    /** All required options are equal, so a selection holds at most one. */
    class RequiredOption(name: String) : FilterOption(name) {
        /**
         * Any two RequiredOption instances are equal whatever their titles, so a saved choice
         * matches a newly created option.
         */
        override fun equals(other: Any?): Boolean = other is RequiredOption

        /**
         * Hashing by class keeps hashCode consistent with the class-only equality.
         */
        override fun hashCode(): Int = javaClass.hashCode()
    }

    private val strings = CoreStringProvider(context)

    /**
     * With no RequiredOption chosen, the list is returned as is. With the option chosen, 5 items
     * of which 2 are required give those 2.
     */
    override fun apply(items: List<ComponentData>, arguments: List<FilterOption>): List<ComponentData> =
        if (arguments.none { it is RequiredOption }) items else items.filter { it.contains(IsRequiredComponent) }

    /**
     * Order 3 places this group after the sort, content type and period groups in the controller's
     * sorted output.
     */
    override fun createOptions(items: List<ComponentData>): FilterGroup = FilterGroup(
        title = strings.getFilterRequiredOnlyString(),
        order = 3,
        options = listOf(RequiredOption(strings.getFilterRequiredOnlyString()))
    )
}
