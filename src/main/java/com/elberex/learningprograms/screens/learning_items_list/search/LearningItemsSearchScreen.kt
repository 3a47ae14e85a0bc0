/*
 * Searches the learning items of one module. The toolbar's search action serves as the query
 * input, and debounced, trimmed queries go to the view model. Three coroutines on the screen's
 * lifecycle scope collect view model flows. Two of them fill one shared adapter, and the second
 * also picks the empty-state view; the third shows or hides an offline note. Tapping a group asks
 * the view model to expand it, and tapping an item navigates according to the item's type string.
 * Pressing the navigation icon or collapsing the search action hides the keyboard and leaves the
 * screen.
 */
package com.elberex.learningprograms.screens.learning_items_list.search

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.lazyInject
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.learning_programs.R
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.ScreenArguments
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

import kotlinx.coroutines.launch

class LearningItemsSearchScreen : ElberexScreen() {

    /**
     * Carries the module id; when the screen's arguments are not of this type, the item flows
     * never start and item taps do nothing.
     */
    class Arguments(
        val moduleId: Int
    ) : ScreenArguments

    private val viewModel: LearningItemsSearchViewModel by viewModels()
    private val iconProvider: ContentIconProvider by lazyInject()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_trajectory_list, container, false)

    override fun onCreate() {
        super.onCreate()

        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        val list = root.findViewById<RecyclerView>(R.id.list)
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty)
        // Pull-to-refresh is turned off, so results change only through query changes and group
        // expansion.
        root.findViewById<SwipyRefreshLayout>(R.id.refresh).isEnabled = false

        toolbar.inflateMenu(R.menu.menu_search)
        val searchItem = toolbar.menu.findItem(R.id.search)
        // The search is expanded at once so the input appears on open; collapsing it later
        // triggers the back navigation below.
        searchItem.expandActionView()
        // If the action view is not a CustomSearchView, no query listener is attached and the
        // query read later falls back to an empty string.
        val searchView = searchItem?.actionView as? CustomSearchView
        toolbar.setNavigationOnClickListener {
            view.hideKeyboard()
            navigate(Navigation.Back())
        }
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                view.hideKeyboard()
                navigate(Navigation.Back())
                return true
            }
        })

        // Inflated against root for layout params but not attached; EmptyFrameView shows it in the
        // SearchStart state.
        val searchStartStub = LayoutInflater.from(context).inflate(
            R.layout.empty_search_start_offline_stub,
            root,
            false
        )
        emptyView.setStateView(EmptyFrameView.State.SearchStart, searchStartStub)

        val searchStartOfflineText = searchStartStub.findViewById<TextView>(R.id.offline_text)

        val adapter = LearningItemsSearchAdapter(iconProvider) { action ->
            when (action) {
                is LearningItemsSearchAdapter.Action.Group -> viewModel.requestExpandItems(action.type)
                is LearningItemsSearchAdapter.Action.Item -> {
                    // Any item tap returns early without Arguments, even though only the
                    // trajectory branch uses moduleId.
                    val moduleId = (arguments as? Arguments)?.moduleId ?: return@LearningItemsSearchAdapter
                    view.hideKeyboard()
                    with(action.item) {
                        // A type string matching none of the three branches causes no navigation.
                        when (type) {
                            "learning_programs" -> navigate(
                                LearningProgramsRouter.toProgramScreen(
                                    programId = id
                                )
                            )
                            "trajectory" -> {
                                navigate(
                                    LearningProgramsRouter.toTrajecotryScreen(
                                        moduleId,
                                        id
                                    )
                                )
                            }
                            "material" -> {
                                // A material opens inside its parent program; if parentId is null,
                                // the tap does nothing.
                                parentId?.let { parentId ->
                                    navigate(
                                    LearningProgramsRouter.toProgramScreen(
                                            programId = parentId,
                                            materialId = id
                                    ))
                                }
                            }
                        }
                    }
                }
            }
        }

        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter

        searchView?.apply {
            // An unbounded max width lets the search view stretch across the toolbar.
            setMaxWidth(Int.MAX_VALUE)
            setOnQueryTextListener(object : DebouncedQueryTextListener() {
                override fun onQueryDebounce(query: String) {
                    // Trimming stops surrounding spaces from producing a query that differs only
                    // by whitespace.
                    viewModel.requestQuery(query.trim())
                }
            })
            setQueryHint(this@LearningItemsSearchScreen.context.getString(R.string.common_search_text))
        }

        // This flow and the one below both call adapter.set, so whichever emits last decides the
        // list shown.
        lifeCycleScope.launch {
            val moduleId = (arguments as? Arguments)?.moduleId ?: return@launch
            viewModel.getExpandedItemsFlow(moduleId).collect { items ->
                adapter.set(items)
            }
        }
        lifeCycleScope.launch {
            val moduleId = (arguments as? Arguments)?.moduleId ?: return@launch
            viewModel.getItemsFlow(moduleId).collect { items ->
                adapter.set(items)
                val query = searchView?.query?.trim() ?: ""
                // Queries shorter than three characters keep the "start searching" state
                emptyView.state = if(query.count() < 3) EmptyFrameView.State.SearchStart else EmptyFrameView.State.Search
                // Items are grouped, and the empty view hides as soon as any group has entries.
                // For example, "ab" with no results shows the start stub, while "abc" with no
                // results shows the Search state.
                if(items.any { it.value.isNotEmpty() }) emptyView.gone() else emptyView.visible()
            }
        }

        // The online flow toggles only the offline text inside the start stub; the result list is
        // left as is.
        lifeCycleScope.launch {
            viewModel.isOnlineFlow().collect { isOnline ->
                if(isOnline) searchStartOfflineText.gone() else searchStartOfflineText.visible()
            }
        }
    }
}
