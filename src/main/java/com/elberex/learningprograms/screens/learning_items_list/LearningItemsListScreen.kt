/*
 * Shows a module's catalogue through a view model, with state reaching the screen as flows.
 * onCreate first wires the toolbar menu, pull to refresh and the list adapter. It then starts two
 * collections in the lifecycle scope: one for the toolbar title, one for the category rows.
 * Finally it asks the view model for the toolbar, shared data and module data. Content is
 * requested on every resume with false, and on pull to refresh with true. When the adapter has
 * taken a list, the refresh spinner stops and the empty view follows the list's size.
 */
package com.elberex.learningprograms.screens.learning_items_list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.lazyInject
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.learning_programs.R
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.screens.ScreenArguments
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.launch

/**
 * The root of a learning items module: the module's programs and tracks in category rows that
 * scroll sideways, each with "more"; a search button; pull to refresh. The content is fetched on
 * each resume and shown from the device's database.
 */
class LearningItemsListScreen : ElberexScreen() {

    private val viewModel: LearningItemsListViewModel by viewModels()
    private val timeHandler: ElberexTimeHandler by lazyInject()
    private val analyticService: LearningProgramsAnalyitcService by lazyInject()

    class Arguments(val moduleId: Int) : ScreenArguments

    /**
     * The screen must be opened with Arguments; any other ScreenArguments makes this cast throw.
     */
    private val moduleId: Int get() = (arguments as Arguments).moduleId

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.screen_learning_items_list, container, false)

    override fun onCreate() {
        super.onCreate()
        analyticService.sendModuleOpenEvent()
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        toolbar.inflateMenu(R.menu.menu_learning_items_list)
        toolbar.setOnMenuItemClickListener {
            // Every menu item click returns true and is consumed, but only the search item does
            // anything.
            if (it.itemId == R.id.learning_items_search) viewModel.onSearchClick(moduleId)
            true
        }

        val refresher = root.findViewById<SwipyRefreshLayout>(R.id.refresh)
        // Pull to refresh passes true to the same request that onResume makes with false.
        refresher.setOnRefreshListener { viewModel.requestContent(moduleId, true) }
        val empty = root.findViewById<View>(R.id.empty)

        // While a category row is dragged sideways, pull to refresh is held back.
        val scrollListener = HorizontalScrollListener(object : HorizontalScrollListener.ScrollEventListener {
            override fun onStartScrolling() {
                refresher.isEnabled = false
            }

            override fun onFinishScroll() {
                refresher.isEnabled = true
            }
        })
        // Every row action carries the module id to the view model. Only "more" also sends an
        // analytics event, and it does so before the view model call.
        val adapter = LearningItemsListAdapter(timeHandler, scrollListener, getLifeCycleScope()) { action ->
            when (action) {
                is LearningItemsListAdapter.Action.Click -> viewModel.onItemClick(moduleId, action.item)
                is LearningItemsListAdapter.Action.Favorite -> viewModel.onFavoriteClick(moduleId, action.item, action.value)
                is LearningItemsListAdapter.Action.More -> {
                    analyticService.sendViewMoreClickEvent()
                    viewModel.onMoreClick(moduleId, action.row)
                }
            }
        }
        val list = root.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter

        getLifeCycleScope().launch {
            viewModel.toolbarState.collect { toolbar.title = it.title }
        }
        getLifeCycleScope().launch {
            viewModel.getItemsFlow(moduleId).collect { categories ->
                adapter.submitData(categories) {
                    refresher.isRefreshing = false
                    empty.isVisible = categories.isEmpty()
                }
            }
        }
        // These three requests are made once per onCreate. Content itself comes from onResume,
        // which also runs after the first onCreate.
        viewModel.requestToolbar(moduleId)
        viewModel.requestSharedData()
        viewModel.requestAnyData(moduleId)
    }

    override fun onResume() {
        super.onResume()
        viewModel.requestContent(moduleId, false)
    }
}
