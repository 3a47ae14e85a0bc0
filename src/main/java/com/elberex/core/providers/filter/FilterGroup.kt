/*
 * A plain holder describing one section of options. It does no filtering itself, and its type
 * tells the filter screen how to present the options.
 */
package com.elberex.core.providers.filter

/**
 * The options one filter offers, shown under [title] with [hint] below, groups sorted by [order].
 * [type]: 1 single choice whose first option is the default, 2 multiple choice, 3 options shown
 * without a header, 4 options picked elsewhere ([FilterOption.CustomState]).
 * [availabilityProvider] tells whether an option may be chosen along with the chosen ones.
 */
class FilterGroup(
    val title: String,
    val hint: String? = null,
    val order: Int = 0,
    val options: List<FilterOption>,
    val type: Int = TYPE_MULTIPLE,
    val availabilityProvider: (FilterOption, List<FilterOption>) -> Boolean = { _, _ -> true }
) {
    // Values for type; TYPE_MULTIPLE is the default.
    companion object {
        const val TYPE_SINGLE = 1
        const val TYPE_MULTIPLE = 2
        const val TYPE_NO_HEADER = 3
        const val TYPE_CUSTOM = 4
    }
}
