/*
 * Shows a searchable, paged list of choices for one form field and stores the one the user picks.
 * onCreate sets up the views, the search box and swipe refresh, then collects
 * FormDropDownViewModel.dataFlow to update the list, the not-found text and the pagination. Page
 * requests go from refresh through paging's listener to viewModel.requestFields, using the
 * arguments' id and the current query. A tap toggles the item, records its title in
 * FormDropDownRepository under the field id and closes the screen.
 */
package com.elberex.authorization.screens.verification.form.form_dropdown

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.R
import com.elberex.authorization.data.models.FormDropDownItemModel
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.container_manager.animators.SlideUpScreenAnimator
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.decorators.StubPaddingNoImageLineDecorator
import com.elberex.core.visible
import com.elberex.core.gone
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.screens.ScreenArguments
import com.elberex.screens.ScreenModule
import com.elberex.screens.android.IsTransparentScreen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.launch

@ScreenOptions(hasActionBar = OptionValue.DISABLED)
@IsTransparentScreen
class FormDropDownScreen : ElberexScreen(), ContentScreen, FormDropDownAdapter.OnItemClickListener {

    private val viewModel by viewModels<FormDropDownViewModel>()

    override fun bind(screenModule: ScreenModule<*, *>) {
        super.bind(screenModule)
        view.animator = SlideUpScreenAnimator()
    }

    override fun onCreateView(
            layoutInflater: LayoutInflater, container: ViewGroup
    ): View {
        return layoutInflater.inflate(R.layout.screen_drop_down_frame, container, false)
    }

    @SuppressLint("NewApi", "ClickableViewAccessibility")
    override fun onCreate() {
        super.onCreate()
        val notFound: TextView = root.findViewById(R.id.not_found_text)
        val recyclerView: RecyclerView = root.findViewById(R.id.list)
        val toolbar = root.findViewById<ElberexToolbar>(com.elberex.core.R.id.toolbar)
        (arguments as? FormDropDownArguments)?.let {
            // Without FormDropDownArguments the title is left unchanged, and paging's listener
            // will also request nothing.
            toolbar.title = it.title
        }
        recyclerView.addItemDecoration(StubPaddingNoImageLineDecorator(context) { _, _ -> true })

        toolbar.inflateMenu(R.menu.menu_groups)
        val replicatedMenu = toolbar.menu
        val searchItem = replicatedMenu.findItem(R.id.groups_search)
        // If the action view is not a CustomSearchView, onCreate stops here, so the adapter, the
        // flow collection and the first refresh are never set up.
        val searchView = searchItem.actionView as? CustomSearchView ?: return
        searchView.maxWidth = Int.MAX_VALUE
        searchView.setOnQueryTextListener(object : DebouncedQueryTextListener() {
            override fun onQueryDebounce(text: String) {
                // The text must be stored in query before refresh, because onLoadPage reads this
                // field, not the listener's argument, when it asks for a page.
                query = text
                refresh(paging)
            }

        })
        searchItem.isVisible = true
        searchItem.collapseActionView()
        toolbar.setNavigationIcon(R.drawable.ic_close)
        toolbar.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }
        val adapter = FormDropDownAdapter(this, paging)
        val swipeRefreshLayout: SwipyRefreshLayout = root.findViewById(com.elberex.core.R.id.swipe_layout)
        swipeRefreshLayout.setOnRefreshListener {
            // Pull to refresh restarts paging with the current query; the spinner is cleared in
            // the dataFlow collector once a result arrives.
            refresh(paging)
        }
        root.isFocusableInTouchMode = true

        // On tablets, tapping the area around the content closes the screen just like the close
        // icon.
        if (isTablet) {
            val background = root.findViewById<View>(R.id.background)
            background.setOnClickListener {
                navigate(Navigation.Back())
            }
        }

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        lifeCycleScope.launch {
            viewModel.dataFlow.collect { result: FormDropDownViewModel.Result ->
                when (result) {
                    is FormDropDownViewModel.Result.Error -> {
                        // Errors are reported to paging through onLoadPageError instead of
                        // onLoadPageFinished, and the message shows the throwable.
                        paging.onLoadPageError()
                        showMessage(
                            CommonMessage.error(
                                result.t
                            )
                        )
                    }

                    is FormDropDownViewModel.Result.Loading -> {}

                    is FormDropDownViewModel.Result.Success -> {
                        // The not-found text appears only for a search: an empty result with an
                        // empty query still shows the list, just with no rows.
                        if (query.isNotEmpty() && result.data.isEmpty()) {
                            notFound.visible()
                            recyclerView.gone()
                        } else {
                            notFound.gone()
                            recyclerView.visible()
                        }
                        // result.data is the view model's list accumulated over every page since
                        // page 1, so setData always receives the whole list, for example 20 items
                        // after page 1 and 25 after a 5-item page 2.
                        adapter.setData(result.data)
                        paging.onLoadPageFinished(result.isLastPage)
                    }

                }
                // Runs after every emission, including the initial Loading, so the swipe spinner
                // never stays on after a result.
                swipeRefreshLayout.isRefreshing = false
            }
        }
        // First load, made with the empty query.
        refresh(paging)
    }

    /**
     * Stores the chosen title per field id; onItemClick writes to it.
     */
    private val selectionRepository: FormDropDownRepository =
        BaseApp.getApplication().assembly.getInstance(FormDropDownRepository::class.java)
    private val isTablet: Boolean =
        BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java)
    /**
     * Search text used by every page request; only the debounced search listener changes it.
     */
    var query: String = ""

    /**
     * Resets the paging state and then calls onScrollIsDown, the same signal a scroll to the
     * bottom gives, which leads to paging's listener requesting a page.
     */
    fun refresh(pagination: ScrollDownPagination) {
        pagination.reset()
        pagination.onScrollIsDown()
    }

    /**
     * Built at construction, so it exists before onCreate passes it to the adapter and refresh.
     * Completion of each load is reported to it from the dataFlow collector in onCreate.
     */
    val paging = ScrollDownPagination(object : OnRequestPageListener {
        override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
            val args: FormDropDownArguments? = arguments as? FormDropDownArguments
            if (args != null) {
                viewModel.requestFields(args.id, page, query)
            }
        }
    })

    override fun onItemClick(item: FormDropDownItemModel) {
        item.isSelected = !item.isSelected
        val args: FormDropDownArguments? = arguments as? FormDropDownArguments
        if (args != null) {
            // Removes any earlier choice stored under this field id before storing the tapped
            // item's title.
            selectionRepository.run {
                remove(args.id)
                add(args.id, item.title)
            }
        }
        navigate(Navigation.Back())
    }

    /**
     * id chooses which field's options are fetched and is the key for the stored selection; title
     * is shown in the toolbar.
     */
    class FormDropDownArguments(val id: Int, val title: String) : ScreenArguments
}
