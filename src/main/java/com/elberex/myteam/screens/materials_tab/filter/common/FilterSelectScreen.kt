/*
 * Shows a searchable, pull-to-refresh checklist of filter items and reports the checked ids when
 * the screen is destroyed. Subclasses supply the view model and the search, reload and onResult
 * methods. onCreate wires the toolbar search to search and the refresh gesture to reload, then
 * collects viewModel.state to drive the spinner, list and empty view. The adapter built there
 * holds the selection: setSelectedIds writes into it and onDestroy reads it back for onResult.
 */
package com.elberex.myteam.screens.materials_tab.filter.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.R
import com.elberex.myteam.screens.materials_tab.filter.common.adapter.FilterSelectAdapter
import com.elberex.screens.android.IsTransparentScreen
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

import kotlinx.coroutines.launch

@IsTransparentScreen
abstract class FilterSelectScreen : ElberexScreen() {

    /**
     * Its state is collected during onCreate, so it must be usable by then.
     */
    abstract val viewModel: FilterSelectViewModel

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.dialog_filter_select, container, false)
    }

    override fun onCreate() {
        super.onCreate()

        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        val refreshLayout = root.findViewById<SwipyRefreshLayout>(R.id.refresh_layout)
        val recyclerView = root.findViewById<RecyclerView>(R.id.list)
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        toolbar.inflateMenu(R.menu.menu_employees_filter)
        val menuItem = toolbar.menu.findItem(R.id.action_search)

        // If the search item's action view is not a CustomSearchView, onCreate stops here. No
        // adapter, listeners, collection or initial reload are set up, so setSelectedIds and
        // onDestroy then find no adapter.
        val view = menuItem.actionView as? CustomSearchView ?: return
        view.maxWidth = Int.MAX_VALUE

        // Selection is reported through onResult when the screen is destroyed
        val adapter = FilterSelectAdapter { _, _ -> }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        view.setOnQueryTextListener(object : DebouncedQueryTextListener() {
            override fun onQueryDebounce(text: String) {
                search(text)
            }
        })

        refreshLayout.setOnRefreshListener {
            reload()
        }

        // An Error stops the spinner and shows the empty view, but it leaves any earlier items in
        // the adapter.
        lifeCycleScope.launch {
            viewModel.state.collect { result ->
                when (result) {
                    is FilterSelectViewModel.Result.Loading -> {
                        refreshLayout.isRefreshing = true
                    }
                    is FilterSelectViewModel.Result.Success -> {
                        refreshLayout.isRefreshing = false
                        adapter.setItems(result.items)
                        emptyView.visibility = if (result.items.isEmpty()) View.VISIBLE else View.GONE
                    }
                    is FilterSelectViewModel.Result.Error -> {
                        refreshLayout.isRefreshing = false
                        emptyView.visibility = View.VISIBLE
                    }
                }
            }
        }

        // The flow starts as Loading, so the spinner shows until the subclass publishes a result.
        reload()
    }

    override fun onDestroy() {
        super.onDestroy()

        val adapter = root.findViewById<RecyclerView>(R.id.list).adapter as? FilterSelectAdapter
        // This runs even if nothing changed, so an empty selection is still reported.
        adapter?.getSelectedIds()?.let { onResult(it) }
    }

    abstract fun search(query: String)

    abstract fun reload()

    /**
     * This has an effect only once onCreate has attached the adapter. It replaces the whole
     * selection: passing [3, 7] leaves exactly ids 3 and 7 checked.
     */
    protected fun setSelectedIds(selectedIds: List<Int>) {
        val adapter = root.findViewById<RecyclerView>(R.id.list).adapter as? FilterSelectAdapter
        if (adapter != null) {
            adapter.setSelected(selectedIds)
        }
    }

    abstract fun onResult(selectedIds: List<Int>)

}
