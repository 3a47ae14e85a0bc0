/*
 * Shows the learning items of one module and category as a list with a row of tags above it, a
 * filter menu, pull-to-refresh and an empty-state view. onCreate registers the filters, wires the
 * toolbar, empty view and refresher, and builds a ConcatAdapter of tags and items. It then starts
 * coroutines that collect tags, filters and items from the shared view model. onResume and
 * pull-to-refresh both go through request, which asks the view model for data unless skipResume is
 * set. Filter choices come back through setResultArguments and are passed to the view model.
 */
package com.elberex.learningprograms.screens.learning_items_list.learning_items_more

import android.content.res.Configuration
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
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.lazyInject
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.data.ContentTypeFilter
import com.elberex.core.providers.filter.data.DeadlineFilter
import com.elberex.core.providers.filter.data.RequiredFilter
import com.elberex.core.providers.filter.data.SortFilter
import com.elberex.core.providers.filter.data.StatusFilter
import com.elberex.core.providers.filter.data.UnionFilter
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.filter.FilterResultArguments
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.adapters.tags.TagGroupAdapter
import com.elberex.core.view.adapters.tags.withTagMore
import com.elberex.core.view.decorators.FlexCenterItemDecorator
import com.elberex.learning_programs.R
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.screens.learning_items_list.LearningItemsListViewModel
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.ScreenArguments
import com.google.android.flexbox.FlexboxLayoutManager
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.launch

internal class LearningItemsMoreScreen : ElberexScreen() {

    val viewModel : LearningItemsListViewModel by viewModels()
    private val timeHandler: ElberexTimeHandler by lazyInject()
    private val isTablet: Boolean by lazyInject(IsTablet::class.java)

    // Set when opening the filter screen so the following resume does not reload the content
    private var skipResume = false

    /**
     * Holds the filter definitions added in onCreate; this same instance is handed to the filter
     * screen when the menu item is tapped.
     */
    val filter = FilterController<UnionFilter>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
    ): View {
        return inflater.inflate(R.layout.screen_trajectory_list, container, false)
    }

    override fun onCreate() {
        super.onCreate()

        filter.addFilter(RequiredFilter(context))
        // Limits the content-type filter to the two listed type keys.
        filter.addFilter(ContentTypeFilter(context, listOf("learning_programs", "trajectory")))
        filter.addFilter(StatusFilter(context))
        filter.addFilter(DeadlineFilter(context))
        filter.addFilter(SortFilter(context))

        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }

        toolbar.inflateMenu(R.menu.menu_lp_more)
        val menuItem = toolbar.menu.findItem(R.id.program_filter)

        val badgeView = View.inflate(context, com.elberex.learning_programs.R.layout.item_filter_badge, null)
        // The badge layout is rendered to an image once here and reused by FiltersCollector for
        // the filter menu item.
        val drawable = ViewUtils.convertLayoutToImage(context, badgeView)

        toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.program_filter) {
                navigate(LearningProgramsRouter.toLearningItemsFilterScreen(filter))
                // Set after navigating so the resume that follows returning from the filter screen
                // skips one request.
                skipResume = true
            }

            // Returning true reports every menu click as handled, including items other than the
            // filter.
            true
        }

        val list = root.findViewById<RecyclerView>(R.id.list)

        val empty = root.findViewById<EmptyFrameView>(R.id.empty)
        empty.setOnClickListener {
            if (it.id == R.id.clear) {
                // Clearing sends an empty filter list, the same path a filter result takes in
                // setResultArguments.
                viewModel.onFilterChanged(emptyList())
            }
        }

        val refresher = root.findViewById<SwipyRefreshLayout>(R.id.refresh)
        refresher.setOnRefreshListener {
            // Marks the load as user-started, but a pending skipResume flag still swallows this
            // call.
            request(true)
        }

        list.adapter = createAdapter()
        list.layoutManager = createLayoutManager()
        // Only the tablet layout gets the decorator; each column is the card width plus 16dp, with
        // no horizontal spacing.
        if (list.layoutManager is FlexboxLayoutManager) {
            val decoration = FlexCenterItemDecoratorCallback(list).run {
                FlexCenterItemDecorator(
                    columnWidth = context.resources.getDimensionPixelSize(R.dimen.card_ds_width) + context.dp(16),
                    horizontalSpacing = context.dp(0),
                    displayCallback = this
                )
            }

            list.addItemDecoration(decoration)
        }

        // Stays Loading until the items adapter reports its first page update.
        empty.state = EmptyFrameView.State.Loading

        // On each page update the spinner stops, the empty view shows the filter variant when
        // filters are active and the plain variant otherwise, and it is visible only for an empty
        // list.
        itemsAdapter.addOnPagesUpdatedListener { _, newList ->
            refresher.isRefreshing = false

            empty.state = if (filter.hasFilters()) EmptyFrameView.State.Filter else EmptyFrameView.State.List
            empty.isVisible = newList.isEmpty()
        }

        getLifeCycleScope().launch {
            viewModel.getTagsFlow().collect(TagsCollector(this@LearningItemsMoreScreen))
        }

        getLifeCycleScope().launch {
            viewModel.filtersFlow
                .collect(FiltersCollector(this@LearningItemsMoreScreen, menuItem, drawable))
        }

        (arguments as? Arguments)?.let { arguments ->
            getLifeCycleScope().launch {
                // Items are keyed by both module and category, while the content and data requests
                // below use only the module id.
                val items = viewModel.getItemsFlow(arguments.moduleId, arguments.categoryId)
                ItemsMapFlow(items, toolbar)
                    .collect(ItemsCollector(this@LearningItemsMoreScreen))
            }

            // Without Arguments, none of this block runs and the empty view stays in the Loading
            // state.
            viewModel.requestAnyData(arguments.moduleId)
        }
    }

    override fun setResultArguments(resultArguments: ResultScreenArguments?) {
        super.setResultArguments(resultArguments)

        if (resultArguments is FilterResultArguments) {
            // The filter screen's controller arguments are copied into a list for the view model.
            viewModel.onFilterChanged(filters = resultArguments.filterController.arguments.toList())
        }
    }

    override fun onResume() {
        super.onResume()
        request(false)
    }


    fun request(byUser: Boolean) {
        // The flag is consumed by the first call, whether that call comes from resume or refresh.
        if (skipResume) {
            skipResume = false
            return
        }

        (arguments as? Arguments)?.let { arguments ->
            viewModel.requestSharedData()
            viewModel.requestContent(arguments.moduleId, byUser)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isTablet) {
            val list = root.findViewById<RecyclerView>(R.id.list)
            // A new ListLayoutListener is added on every configuration change, but only on
            // tablets.
            list.viewTreeObserver.addOnGlobalLayoutListener(ListLayoutListener(list, this))
        }
    }


    /**
     * Both ids come from the caller; moduleId drives every request, and categoryId is used only to
     * select the items flow.
     */
    internal class Arguments(val moduleId: Int, val categoryId: Int) : ScreenArguments

    internal val tagsAdapter by lazy {
        TagGroupAdapter(
            (router as BaseRouter).withTagMore(),
            TagsAdapterListener(this)
        )
    }

    /**
     * Created when the screen is constructed, so reading isTablet and timeHandler here triggers
     * their injection at that point. Clicks do nothing when the arguments are not Arguments.
     */
    internal val itemsAdapter = LearningItemsMoreAdapter(isTablet, timeHandler) {
        (arguments as? Arguments)?.let { arguments ->
            viewModel.onItemClick(arguments.moduleId, it)
        }
    }

    /**
     * Tags are placed before items, so the tag row is the first entry in the list.
     */
    fun createAdapter() = ConcatAdapter(ConcatAdapter.Config.Builder().build(), tagsAdapter, itemsAdapter)

    fun createLayoutManager(): RecyclerView.LayoutManager {
        // The tablet Flexbox manager is what enables the column decorator in onCreate.
        return if (isTablet) FlexboxLayoutManager(context) else LinearLayoutManager(context)
    }
}
