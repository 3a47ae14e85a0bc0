/*
 * Fills the shared selection screen with one module's categories. The earlier choice is set on
 * create, each search text reloads the categories for the module and manager, and the chosen ids
 * go to the caller's callback.
 */
package com.elberex.myteam.screens.materials_tab.filter.category

import com.elberex.myteam.screens.materials_tab.filter.common.FilterSelectScreen
import com.elberex.screens.ScreenArguments

/** Picks the categories to filter a team material list by; the chosen ids go to the callback when it closes. */
class FilterSelectCategoryScreen : FilterSelectScreen() {

    class Arguments(val moduleId: Int, val managerId: Int, val selected: List<Int>, val callback: (List<Int>) -> Unit) : ScreenArguments

    override val viewModel by viewModels<FilterSelectCategoryViewModel>()

    private var query = ""

    override fun onCreate() {
        super.onCreate()
        arguments<Arguments>()?.let { setSelectedIds(it.selected) }
    }

    /**
     * Kept so reload() repeats the last search text.
     */
    override fun search(query: String) {
        this.query = query
        reload()
    }

    override fun reload() {
        val args = arguments<Arguments>() ?: return
        viewModel.load(args.moduleId, args.managerId, query)
    }

    override fun onResult(selectedIds: List<Int>) {
        // toList() hands the callback a list of its own.
        arguments<Arguments>()?.callback?.invoke(selectedIds.toList())
    }
}
