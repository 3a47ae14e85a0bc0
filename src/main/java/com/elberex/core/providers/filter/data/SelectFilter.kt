/*
 * Builds a custom-type group of select options whose values come from the suspend select callback.
 * Each click hands the current ids to select, stores a new SelectOption holding the returned ids
 * as the option's state, updates the view's selection and asks the presenter to recheck
 * availability. apply passes the items through unchanged.
 */
package com.elberex.core.providers.filter.data

import android.content.Context
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.providers.filter.Filter
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.screens.filter.FilterPresenter
import kotlinx.coroutines.CoroutineScope

/**
 * Options whose values are picked on another screen: the categories ("categories") and the team
 * members ("users") of a list, less the [hiddenTypes]. A click runs [select] with the option's type
 * and the ids chosen so far, and keeps the ids it returns. It removes nothing itself: the list is
 * filtered where it is loaded.
 */
class SelectFilter<T>(
    val context: Context,
    private val title: String?,
    private val hiddenTypes: List<String>,
    private val select: suspend (String, List<Int>) -> List<Int>
) : Filter<T> {

    /** The option of [type]; its chosen ids are its state's [ids] (a [SelectOption] too). */
    class SelectOption(
        title: String,
        val type: String,
        val ids: List<Int> = emptyList(),
        private val select: (suspend (String, List<Int>) -> List<Int>)? = null
    ) : FilterOption.CustomState(title) {

        /** The ids chosen for this option. */
        val chosenIds: List<Int> get() = (state as? SelectOption)?.ids ?: ids

        /**
         * Equality goes by type alone and ignores the ids and the callback. This lets a saved
         * option with ids match the new option and become its state.
         */
        override fun equals(other: Any?): Boolean = other is SelectOption && other.type == type

        override fun hashCode(): Int = type.hashCode()

        /**
         * The block is a suspend lambda with a CoroutineScope receiver, so select can suspend
         * until ids come back. An option without a callback keeps its current ids. An empty result
         * clears state and deselects the row, while a result of [4, 9] stores a SelectOption with
         * ids [4, 9] and marks the row selected.
         */
        override fun onComponentClickBlock(
            presenter: FilterPresenter,
            item: ComponentData,
            groupId: Int
        ): suspend CoroutineScope.() -> Unit = {
            val chosen = select?.invoke(type, chosenIds) ?: chosenIds
            state = if (chosen.isEmpty()) null else SelectOption(title, type, chosen)
            presenter.view.setSelectedInGroup(item, groupId, chosen.isNotEmpty())
            presenter.invalidateAvailability()
        }
    }

    /**
     * The chosen ids are not applied to the items here, so the items are returned unchanged.
     */
    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> = items

    /**
     * A null title falls back to the generic filters title. Hidden types are removed, so
     * hiddenTypes ["users"] leaves only categories, and hiding both gives a group with no options.
     */
    override fun createOptions(items: List<T>): FilterGroup = FilterGroup(
        title = title ?: context.getString(R.string.common_filters_title_text),
        order = 5,
        options = TYPES.filter { it !in hiddenTypes }.map { SelectOption(title(context, it), it, select = select) },
        type = FilterGroup.TYPE_CUSTOM
    )

    companion object {
        // The two selectable kinds, in display order.
        val TYPES = listOf("categories", "users")

        // Any type other than "categories" gets the employees title.
        fun title(context: Context, type: String): String = context.getString(
            if (type == "categories") R.string.common_categories_text else R.string.common_employees_text
        )
    }
}
