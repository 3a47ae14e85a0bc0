/*
 * Keeps the current filter and module id of the learning results tab, starting from the arguments.
 * It reloads whenever they change: from the dialog, on clearing, or on a pull. Each load first
 * marks the filter state in the view, then shows the rows, or an empty list with a network error.
 */
package com.elberex.results.screens.material_list

import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.repository.runCoroutine
import com.elberex.results.R
import com.elberex.results.ResultsAndroidRouter
import com.elberex.results.deeplinks.WebUrlConsts
import com.elberex.screens.android.screen.list.ListPresenter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject

/**
 * Lists the learning results of the arguments' filter; the filter can be picked from the menu
 * (by result type) and cleared from the empty state.
 */
class MaterialListPresenter @Inject constructor() :
    ListPresenter<ResultsAndroidRouter, MaterialListAndroidView, MaterialListInteractor, MaterialListArguments>(),
    OnComponentClickListener {

    /**
     * Current type filter. The dialog changes it, clearing resets it, and it carries over from one
     * load to the next.
     */
    private var filter = WebUrlConsts.Filter.None
    /**
     * Only the arguments set it, so picking a type in the dialog keeps it, and only clearing drops
     * it.
     */
    private var filterModuleId: Int? = null

    override fun viewCreated() {
        super.viewCreated()
        // Arguments are read once, when the view is created; later changes live only in these two
        // fields.
        arguments?.let {
            filter = it.filter
            filterModuleId = it.filterModuleId
        }
        load()
    }

    override fun onRefresh() = load()

    private fun load() {
        // The filter counts as active when either a type or a module narrows the list.
        if (filter == WebUrlConsts.Filter.None && filterModuleId == null) view.setFilterNormal() else view.setFilterActive()
        runCoroutine<List<ComponentData>> {
            execute { interactor.getResults(filter, filterModuleId) }
            onSuccess {
                // Loading ends on both paths before the rows are set.
                view.setIsLoading(false)
                view.setItems(it)
            }
            onError {
                view.setIsLoading(false)
                view.setItems(emptyList())
                // On any error the list is emptied and the network error shown, whatever the
                // cause.
                view.showNetworkError()
            }
        }
    }

    /** Offers the result types; the one picked filters the list. */
    fun onFilterClick() {
        val filters = WebUrlConsts.Filter.values()
        // Titles are matched to Filter values by position, so the string array must list them in
        // the same order as the enum values.
        val titles = view.context.resources.getStringArray(R.array.myresults_filter_types)
        // The current filter starts checked; picking one stores it, closes the dialog and reloads.
        MaterialAlertDialogBuilder(view.context)
            .setSingleChoiceItems(titles, filters.indexOf(filter)) { dialog, which ->
                filter = filters[which]
                dialog.dismiss()
                load()
            }
            .show()
    }

    /**
     * Clearing drops both the type and the module, so the next load is unfiltered.
     */
    fun onClearFilterClick() {
        filter = WebUrlConsts.Filter.None
        filterModuleId = null
        load()
    }

    override fun onComponentClick(componentData: ComponentData, action: String?) = Unit
}
