/*
 * Holds only an option type whose equality goes by status type.
 */
package com.elberex.core.providers.filter.components

import com.elberex.core.providers.filter.FilterOption

/**
 * The deadline statuses of component lists; only its option is used in this build (by
 * [ModuleComponentFilter]'s availability rule).
 */
class DeadlineStatusComponentFilter {

    /** [type]: 0 without a deadline, 1 in time, 2 deadline passed, 3 deadline missed. */
    class DeadlineStatusOption(title: String, val type: Int) : FilterOption(title) {
        /**
         * Equality goes by type alone, so two options of type 2 with different titles are equal.
         * This option never equals DeadlineFilter's option of the same name, because it is a
         * different class.
         */
        override fun equals(other: Any?): Boolean = other is DeadlineStatusOption && other.type == type

        override fun hashCode(): Int = type
    }
}
