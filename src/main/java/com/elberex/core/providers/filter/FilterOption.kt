/*
 * The base type of filter choices. A plain option compares by identity unless a subclass overrides
 * equals, and CustomState adds a picked value and a click handler for the filter presenter.
 */
package com.elberex.core.providers.filter

import com.elberex.core.data.ComponentData
import com.elberex.core.screens.filter.FilterPresenter
import kotlinx.coroutines.CoroutineScope

/**
 * A choice of a [FilterGroup]. Subclasses define equality, so a saved choice matches the option
 * created again when the filter screen opens.
 */
open class FilterOption(val title: String) {

    /**
     * An option whose value is picked elsewhere (another screen or a dialog): a click runs
     * [onComponentClickBlock] instead of toggling it, and [state] is the value picked.
     */
    abstract class CustomState(title: String) : FilterOption(title) {
        /** The chosen value (the saved option it was restored from); null when none is chosen. */
        var state: FilterOption? = null

        /**
         * Open so that subclasses can decide selection differently. By default the option is
         * selected exactly when a value has been picked.
         */
        open val isSelected: Boolean get() = state != null

        /** What a click on [item] (an option of group [groupId]) of [presenter]'s list does. */
        abstract fun onComponentClickBlock(
            presenter: FilterPresenter,
            item: ComponentData,
            groupId: Int
        ): suspend CoroutineScope.() -> Unit
    }
}
