/*
 * Shows a slide-up list for picking a verification group under a root group, with toolbar search,
 * paging, pull-to-refresh and a submit button. onCreate wires the search, adapter and submit click
 * to a ScrollDownPagination whose loader asks the view model for a page using the current
 * selection and search text. Two view-model flows drive the UI: stateFlow fills the list and picks
 * the empty-state view and submit visibility, while selectedIdFlow tracks the highlighted item and
 * reloads after a submit. The local variables selectedId, search and isSearch are shared by these
 * callbacks and read by the loader on each call.
 */
package com.elberex.authorization.screens.verification.info.group

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.AuthRouter
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.container_manager.animators.SlideUpScreenAnimator
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.services.CodeException
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.gone
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.ScreenArguments
import com.elberex.screens.ScreenModule
import com.elberex.screens.android.IsTransparentScreen
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.launch

@IsTransparentScreen
class SelectVerificationGroupScreen : ElberexScreen() {

    private val viewModel: SelectVerificationGroupViewModel by viewModels()

    /**
     * Read once when the screen is constructed, from the app's assembly instance named by the
     * IsTablet annotation.
     */
    private val isTablet: Boolean = BaseApp.getApplication().assembly
        .getNamedInstance(Boolean::class.java, IsTablet::class.java)

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(
            R.layout.screen_drop_down_component_frame,
            container,
            false
        )
    }

    override fun bind(module: ScreenModule<*, *>) {
        super.bind(module)
        // Screen enters and leaves with a slide-up animation.
        view.animator = SlideUpScreenAnimator()
    }

    override fun onCreate() {
        super.onCreate()
        // Any other argument type ends onCreate here, so no listeners are set and nothing loads.
        val arguments = arguments as? Arguments ?: return
        // May start as null; requests then fall back to rootId as the id.
        var selectedId = arguments.id
        var search = ""
        var isSearch = false
        // The lambda reads selectedId, search and isSearch when called, so later changes reach the
        // next page load. Search text is sent only while search mode is on; otherwise null is
        // sent.
        val pagination = ScrollDownPagination { page, onLoadCallback ->
            viewModel.request(
                parentId = arguments.rootId,
                id = selectedId ?: arguments.rootId,
                search = if (isSearch) search else null,
                page = page
            )
        }

        if (isTablet) {
            // On tablets a tap on the surrounding container closes the screen.
            root.findViewById<View>(com.elberex.authorization.R.id.tablet_container).setOnClickListener {
                navigate(Navigation.Back())
            }
        }
        with(root.findViewById<ElberexToolbar>(R.id.toolbar)) {
            setNavigationOnClickListener {
                navigate(Navigation.Back())
            }

            title = arguments.title

            inflateMenu(R.menu.menu_search)
            val item = menu.findItem(R.id.search)
            (item.actionView as? CustomSearchView ?: return).run {
                setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        return true
                    }

                    override fun onQueryTextChange(newText: String?): Boolean {
                        // Text is always stored but only triggers a reload in search mode, so the
                        // query is ready when search mode is entered.
                        search = newText.orEmpty()
                        if (isSearch) {
                            refresh(pagination)
                        }
                        return true
                    }
                })
                item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                        // Entering or leaving search mode reloads from scratch, so the results
                        // switch between searched and unsearched lists.
                        isSearch = true
                        refresh(pagination)
                        return true
                    }

                    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                        isSearch = false
                        refresh(pagination)
                        return true
                    }

                })
            }
        }

        // Gets the pagination and passes item taps to the view model's onSelectItem.
        val adapter = SelectVerificationGroupAdapter(
            pagination,
            viewModel::onSelectItem
        )

        val list = root.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(this@SelectVerificationGroupScreen.context)
            this.adapter = adapter
        }

        val layout = root.findViewById<SwipyRefreshLayout>(R.id.swipe_layout)
        // Pull-to-refresh restarts loading; the spinner is cleared on every state emitted below.
        layout.setOnRefreshListener { refresh(pagination) }

        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view).apply {
            // Layouts shown for the search-result and search-start empty states.
            setStateView(EmptyFrameView.State.Search, R.layout.layout_search_stub_text)
            setStateView(EmptyFrameView.State.SearchStart, R.layout.layout_search_start_insert)
        }
        val submit = root.findViewById<View>(R.id.submit).apply {
            setOnClickListener {
                // An unchanged selection just closes the screen without calling the view model;
                // this includes both values being null. Otherwise submit runs only with a non-null
                // selection.
                if (arguments.id == selectedId) {
                    navigate(Navigation.Back())
                } else selectedId?.let { ids ->
                    viewModel.onSubmitClick(arguments.rootId)
                }
            }
        }

        lifeCycleScope.launch {
            viewModel.stateFlow.collect {
                val emptyViewState = when (it) {
                    is SelectVerificationGroupViewModel.Result.Success -> {
                        // Replaces the adapter's items and tells the pagination whether more pages
                        // exist.
                        adapter.setItems(it.items)
                        pagination.onLoadPageFinished(it.isLastPage)
                        // A null query means search mode is off. A one-character query such as "a"
                        // gives SearchStart, a prompt to type more; "ab" or longer gives Search.
                        when (it.searchQuery) {
                            null -> EmptyFrameView.State.List
                            else -> when {
                                it.searchQuery.count() < 2 -> EmptyFrameView.State.SearchStart
                                else -> EmptyFrameView.State.Search
                            }
                        }
                    }
                    is SelectVerificationGroupViewModel.Result.Loading -> {
                        EmptyFrameView.State.Loading
                    }
                    is SelectVerificationGroupViewModel.Result.Error -> {
                        // Tells the pagination the page failed so loading can be tried again.
                        pagination.onLoadPageError()
                        when (it.throwable) {
                            is CodeException -> {
                                when (it.throwable.code) {
                                    // Error 4014 leaves the screen with a result holding rootId
                                    // and null id and name.
                                    4014 -> {
                                        navigate(
                                            AuthRouter.backVerificationGroupResult(
                                                parentId = arguments.rootId,
                                                id = null,
                                                name = null
                                            )
                                        )
                                    }
                                    4015 -> {
                                        // Error 4015 resets the selection to the root and reloads.
                                        selectedId = arguments.rootId
                                        refresh(pagination)
                                    }
                                }
                            }
                            else -> {
                                // Only errors that are not a CodeException show a message; other
                                // codes show nothing extra.
                                showMessage(
                                    CommonMessage.error(
                                        it.throwable
                                    )
                                )
                            }
                        }
                        // Every error ends in the Network empty state.
                        EmptyFrameView.State.Network
                    }
                }
                layout.isRefreshing = false
                emptyView.state = emptyViewState

                // Fills the prompt with 2, matching the two-character threshold above.
                emptyView.findViewById<TextView>(R.id.search_start_text)?.text =
                    string(context, R.string.common_search_s_symbols_hint_text, 2)

                // The list is shown only when not loading and the adapter has items. For example,
                // Success with no items hides the list and shows the empty view.
                emptyView.visibility = if (
                    emptyViewState != EmptyFrameView.State.Loading
                    && adapter.itemCount != 0
                ) {
                    list.visible()
                    View.GONE
                } else {
                    list.gone()
                    View.VISIBLE
                }
                // Submit is visible only while the empty view is hidden.
                submit.visibility = if (emptyView.visibility != View.GONE) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }

        lifeCycleScope.launch {
            viewModel.selectedIdFlow.collect {
                // A missing item falls back to the initial id and then to rootId, so selectedId is
                // never null after this point.
                val id = it?.item?.id ?: (arguments.id ?: arguments.rootId)
                adapter.setSelectedId(id)
                selectedId = id
                // A submit emission reloads the list with the new selection.
                if (it?.submit == true) {
                    refresh(pagination)
                }
                // Keeping the initial selection is allowed (it just closes the screen)
                submit.isEnabled = (selectedId != null && arguments.id == selectedId) || it?.item?.canSelect == true
            }
        }

        // First load when the screen is created.
        refresh(pagination)
    }

    /**
     * Clears the pagination state before asking it to load, so each reload (search change,
     * pull-to-refresh, error 4015, submit) starts over rather than adding pages.
     */
    fun refresh(pagination: ScrollDownPagination) {
        pagination.reset()
        pagination.onScrollIsDown()
    }

    /**
     * title fills the toolbar, rootId is the parent and fallback id, and id is the preselected
     * group or null.
     */
    class Arguments(
        val title: String,
        val rootId: Int,
        val id: Int?
    ) : ScreenArguments

    /**
     * Result values with the root id and the chosen group's id and name, both nullable.
     */
    class ResultArguments(
        val rootId: Int,
        val id: Int?,
        val name: String?
    ) : ResultScreenArguments()
}
