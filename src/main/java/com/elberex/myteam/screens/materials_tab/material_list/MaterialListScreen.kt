/*
 * Shows a paged, searchable, filterable list of a manager's materials in a module, optionally with
 * a checking widget above the list. ScrollDownPagination asks for each page through its listener,
 * which passes the screen arguments and the current search query to viewModel.load. Results come
 * back through materialListFlow and drive the adapter, the swipe indicator, the filter menu item
 * and the empty view. Filter changes, pull-to-refresh and search all reset paging and request the
 * first page again. Opening an item sets a flag so the current page reloads on the next resume,
 * and each resume also requests the checking count again.
 */
package com.elberex.myteam.screens.materials_tab.material_list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.dp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.services.analytics.MyTeamAnalyticService
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R
import com.elberex.myteam.data.models.MaterialItemModel
import com.elberex.myteam.screens.materials_tab.filter.FilterScreenComponent
import com.elberex.myteam.screens.materials_tab.material_list.adapter.MaterialsAdapter
import com.elberex.myteam.screens.materials_tab.material_list.check_widget.CheckWidgetViewModel
import com.elberex.myteam.screens.materials_tab.material_list.check_widget.MaterialCheckingAdapter
import com.elberex.screens.ScreenArguments
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class MaterialListScreen : ElberexScreen() {

    /**
     * checking turns on the checking widget and its count requests; a non-null title replaces the
     * module description title; the first entry of contentTypes is sent with search-click
     * analytics.
     */
    data class Arguments(
        val moduleId: Int,
        val contentTypes: List<String>,
        val managerId: Int,
        val title: String?,
        val checking: Boolean,
    ) : ScreenArguments

    private val viewModel by viewModels<MaterialListViewModel>()
    private val checkWidgetViewModel by viewModels<CheckWidgetViewModel>()

    private val moduleDescriptionProvider by lazyInject<ModuleDescriptionProvider>()
    private val analytics: MyTeamAnalyticService by lazyInject()
    /**
     * Set by onItemClick and cleared by onResume, so returning from an opened material reloads the
     * current page once.
     */
    private var reloadOnResume: Boolean = false

    /**
     * Holds the query actually sent with page loads: either empty or longer than two characters,
     * as search decides.
     */
    private var searchQuery: String = ""

    /**
     * Each requested page is loaded with the screen arguments and the current searchQuery, and the
     * page callback goes to the view model to report completion. When arguments are not Arguments,
     * no load is made.
     */
    internal val paging = ScrollDownPagination(object : OnRequestPageListener {
        override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
            val args = arguments as? Arguments ?: return
            viewModel.load(
                page = page,
                moduleId = args.moduleId,
                contentTypes = args.contentTypes,
                userId = args.managerId,
                query = searchQuery,
                callback = onLoadCallback,
            )
        }
    })

    /**
     * Maps the screen arguments onto the filter component's arguments, with false as the last
     * value.
     */
    private val filterScreenComponent = FilterScreenComponent.Builder()
        .arguments { (it as Arguments).run { FilterScreenComponent.Arguments(moduleId, managerId, contentTypes, false) } }
        .build(this)

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup,
    ): View {
        return layoutInflater.inflate(R.layout.screen_myteam_materials_list, container, false)
    }

    override fun onCreate() {
        super.onCreate()

        val args = arguments as? Arguments
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        val swipe = root.findViewById<SwipyRefreshLayout>(R.id.swipe_layout)
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
            toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        // An explicit title wins; otherwise the title comes from the module description, or stays
        // null if none is found.
        if (args != null) {
            if (args.title != null) {
                toolbar.title = args.title
            } else {
                val moduleDescription =
                    moduleDescriptionProvider.getModuleDescription(args.moduleId)
                toolbar.title = moduleDescription?.title
            }
        }
        toolbar.inflateMenu(R.menu.menu_search_filter)

        val filterMenuItem = toolbar.menu.findItem(R.id.filter)
        val searchMenuItem = toolbar.menu.findItem(R.id.action_search)
        // If the action view is not a CustomSearchView, onCreate stops here, so the swipe, search,
        // adapter and flow setup below does not happen.
        val searchView = searchMenuItem.actionView as? CustomSearchView ?: return

        // Lets the expanded search view take the full toolbar width instead of the default cap.
        searchView.maxWidth = Integer.MAX_VALUE
        swipe.setOnRefreshListener { refresh() }
        searchMenuItem.setOnMenuItemClickListener {
            // Sends the first content type, or an empty string when the list is empty or arguments
            // are missing.
            analytics.sendSearchClick(
                args?.contentTypes?.firstOrNull().orEmpty()
            )
            true
        }
        searchView.setOnQueryTextListener(object : DebouncedQueryTextListener() {
            override fun onQueryDebounce(text: String) {
                search(text)
            }
        })

        val list = root.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(this@MaterialListScreen.context)
        }

        val materialsAdapter = MaterialsAdapter(paging) { item ->
            onItemClick(item)
        }

        // In checking mode the widget adapter comes before the materials adapter. Isolated view
        // types and stable IDs keep the two adapters' types and IDs from clashing. The empty view
        // gets 80dp of top padding, which places its content below the top of the screen.
        if (args?.checking == true) {
            val checkingAdapter =
                MaterialCheckingAdapter { onCheckReviewClick() }

            getLifeCycleScope().launch {
                checkWidgetViewModel.countFlow.collect { count ->
                    checkingAdapter.setCount(count)
                }
            }

            list.adapter = ConcatAdapter(
                ConcatAdapter.Config.Builder()
                    .setIsolateViewTypes(true)
                    .setStableIdMode(ConcatAdapter.Config.StableIdMode.ISOLATED_STABLE_IDS)
                    .build(),
                checkingAdapter,
                materialsAdapter,
            )
            emptyView.setPadding(0, context.dp(80), 0, 0)
        } else if (args != null) {
            list.adapter = materialsAdapter
        }

        // Every emission of the filter flow restarts loading from the first page.
        getLifeCycleScope().launch {
            filterScreenComponent.flow.collect {
                refresh()
            }
        }

        // combine emits only after both flows have emitted at least once, so no list state is
        // drawn until the filter flow has a value. After that, each new filter value reapplies the
        // latest list state.
        getLifeCycleScope().launch {
            combine(
                viewModel.materialListFlow,
                filterScreenComponent.flow,
                { materialListState, flow ->
                    when (materialListState) {
                        is MaterialListState.Loading ->
                            swipe.isRefreshing = materialListState.isRefresh
                        is MaterialListState.Success -> {
                            swipe.isRefreshing = false
                            materialsAdapter.setContent(materialListState)
                            filterMenuItem.isVisible = materialListState.hasFilterItems
                            // The empty view appears only when the adapter holds no items and the
                            // state is marked available. For example, an empty result with
                            // isAvailable false leaves it hidden.
                            emptyView.isVisible =
                                materialsAdapter.itemCount == 0
                                        && materialListState.isAvailable
                        }
                        is MaterialListState.Error -> {
                            swipe.isRefreshing = false
                            emptyView.showError(materialListState.error)
                            emptyView.isVisible = true
                        }
                    }
                }
            ).collect()
        }
    }

    /**
     * The count is requested on every resume, while the page reload happens only after an item was
     * opened.
     */
    override fun onResume() {
        super.onResume()
        refreshCheckingCount()
        if (reloadOnResume) {
            reloadOnResume = false
            reload()
        }
    }

    private fun refreshCheckingCount() {
        (arguments as? Arguments)?.let { args ->
            if (args.checking) {
                checkWidgetViewModel.request(args.managerId)
            }
        }
    }

    /**
     * Requests the current page again without resetting, unlike refresh.
     */
    private fun reload() = paging.reloadPage()

    /**
     * reset clears the paging state, and onScrollIsDown then triggers the first page request
     * through the listener above.
     */
    internal fun refresh() {
        paging.reset()
        paging.onScrollIsDown()
        refreshCheckingCount()
    }

    private fun onCheckReviewClick() {
        (arguments as? Arguments)?.let { args ->
            navigate(MyTeamAndroidRouter.toCheckingScreen(managerId = args.managerId))
        }
    }

    /**
     * With no arguments the click is ignored and reloadOnResume stays unchanged. Only the five
     * listed content types send an analytics event; others send none.
     */
    private fun onItemClick(item: MaterialItemModel) {
        val managerId = (arguments as? Arguments)?.managerId ?: return
        reloadOnResume = true
        when (item.contentType) {
            "interviews" -> {
                analytics.sendMaterialListMaterialInterviewClickEvent()
            }
            "trajectory" -> {
                analytics.sendMaterialListMaterialLearningTrackClickEvent()
            }
            "events" -> {
                analytics.sendMaterialListMaterialEventClickEvent()
            }
            "tests" -> {
                analytics.sendMaterialListMaterialTestClickEvent()
            }
            "learning_programs" -> {
                analytics.sendMaterialListMaterialLearningProgramClickEvent()
            }
        }
        // Tasks open the per-status list; every other type opens the details screen, with item.id
        // passed as user_progress_id.
        if (item.contentType == "task") {
            navigate(
                MyTeamAndroidRouter.toMaterialStatusListScreen(
                    module_id = item.module.moduleId,
                    content_type = item.contentType,
                    content_id = item.id,
                    content_name = item.name,
                    manager_id = managerId,
                )
            )
        } else {
            navigate(
                MyTeamAndroidRouter.toMaterialDetailsScreen(
                    user_progress_id = item.id,
                    manager_id = managerId,
                    contentType = item.contentType,
                )
            )
        }
    }

    /**
     * Examples: "ab" maps to "" and "abc" stays "abc". Typing "a" and then "ab" maps both to "",
     * so the second input causes no reload.
     */
    fun search(search: String) {
        // Queries of two characters or fewer clear the search
        val query = if (search.length > 2) {
            search
        } else {
            ""
        }
        // searchQuery changes only when arguments are Arguments; otherwise the new query is
        // dropped and nothing reloads.
        if (searchQuery != query) {
            (arguments as? Arguments)?.let { args ->
                searchQuery = query
                // Resets paging so the search results load again from the first page.
                paging.reset()
                paging.onScrollIsDown()
            }
        }
    }

}
