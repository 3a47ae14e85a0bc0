/*
 * Builds and keeps the filter for a materials list screen, choosing its sections by the kind of
 * content the screen shows. setArguments stores the module id, manager id, content types and
 * users-only flag and derives a module type. onCreate then uses them to add filter sections and
 * source items to a shared FilterController, and it throws if no module type was derived, so
 * arguments must come first. onShowed asks the view model for the saved filter by name, and `flow`
 * copies each emitted model into the controller. Choices returned from the filter screen, or a
 * clear click, are converted back and saved under the same name.
 */
package com.elberex.myteam.screens.materials_tab.filter

import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.data.ContentTypeConverter
import com.elberex.core.lazyInject
import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.data.ContentTypeFilter
import com.elberex.core.providers.filter.data.DaysIntervalFilter
import com.elberex.core.providers.filter.data.DeadlineFilter
import com.elberex.core.providers.filter.data.RequiredFilter
import com.elberex.core.providers.filter.data.SelectFilter
import com.elberex.core.providers.filter.data.SortFilter
import com.elberex.core.providers.filter.data.UnionFilter
import com.elberex.core.screens.filter.FilterResultArguments
import com.elberex.core.services.analytics.MyTeamAnalyticService
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R
import com.elberex.myteam.data.FilterOptionsConverter
import com.elberex.myteam.data.models.FilterModel
import com.elberex.myteam.data.models.filter.FakeFilterItem
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

/**
 * Abstract so that Builder can create it as an anonymous subclass that maps incoming arguments
 * before they are stored here.
 */
abstract class FilterScreenComponent constructor(
    val screen: ElberexScreen
) : Screen.LifecycleListener {

    /**
     * These four fields are set only by setArguments when it receives an Arguments instance;
     * otherwise they keep their defaults.
     */
    private var moduleType: String? = null
    private var moduleId: Int? = null
    private var managerId: Int? = null
    private var usersOnly: Boolean = false

    /**
     * The cast runs on first access, and the `flow` initializer below already reads viewModel, so
     * the screen must be an AndroidScreen when this is constructed.
     */
    private val viewModel: FilterViewModel by (screen as AndroidScreen).viewModels()
    /**
     * The same controller is filled in onCreate, updated by `flow`, passed to the filter screen
     * and read back in setResultArguments.
     */
    private val filter: FilterController<UnionFilter> = FilterController()
    private val filterConverter = FilterOptionsConverter()
    private val tracker: MyTeamAnalyticService by lazyInject()
    private val contentTypeConverter: ContentTypeConverter = ContentTypeConverter()

    private var contentTypes: List<String> = emptyList()

    /**
     * onEach is lazy: the controller is updated only while a caller collects this flow, and each
     * emission overwrites its arguments.
     */
    val flow: Flow<FilterModel> = viewModel.filterFlow.onEach {
        filter.arguments = filterConverter.getFilterOptions(it)
    }

    /**
     * Arguments of any other type leave the previously stored values untouched.
     */
    override fun setArguments(arguments: ScreenArguments?) {
        super.setArguments(arguments)
        val args = (arguments as? Arguments)
        if (args != null) {
            moduleId = args.moduleId
            managerId = args.managerId
            moduleType = getModuleTypeByContentTypes(args.contentTypes)
            contentTypes = args.contentTypes
            usersOnly = args.usersOnly
        }
    }

    /**
     * Maps each content type to a module type, removes duplicates keeping the first occurrence,
     * and returns the first one; an empty list gives null, which makes onCreate fail.
     */
    private fun getModuleTypeByContentTypes(contentTypes: List<String>): String? =
        contentTypes
            .map(contentTypeConverter::toModuleType)
            .toSet()
            .firstOrNull()

    override fun onCreate() {
        super.onCreate()
        val context = screen.getView().context
        // The error is an IllegalStateException and stops onCreate before any section or listener
        // is set up.
        val moduleType = moduleType ?: error("contentType is required")
        when (moduleType) {
            "learning_items" -> {
                filter.addFilter(RequiredFilter(context))
                filter.addFilter(ContentTypeFilter(context, listOf("learning_programs", "trajectory")))
                filter.addFilter(SortFilter(context, listOf(3, 1, 2)))
                filter.addFilter(DeadlineFilter(context))
                filter.sourceItems = programFilterItems
            }
            "events" -> {
                filter.addFilter(RequiredFilter(context))
                filter.addFilter(SortFilter(context, listOf(1, 2)))
                filter.sourceItems = eventsFilterItems
            }
            "evaluations" -> {
                // "tests" is checked before "interviews"; if neither is present, no section or
                // source items are added.
                if (contentTypes.contains("tests")) {
                    filter.addFilter(SortFilter(context, listOf(1, 2)))
                    filter.sourceItems = testFilterItems
                } else if (contentTypes.contains("interviews")) {
                    filter.addFilter(SortFilter(context, listOf(1, 2)))
                    filter.sourceItems = interviewsFilterItems
                }
            }
            "tasks" -> {
                filter.addFilter(DaysIntervalFilter(context))
                // The list argument is ["categories"] when usersOnly is true and empty otherwise.
                filter.addFilter(SelectFilter(
                    context,
                    null,
                    if (usersOnly) listOf("categories") else emptyList(),
                    // Opens the matching selection screen and suspends until it reports the chosen ids
                    select@{ filterType: String, selectedValues: List<Int> ->
                        val moduleId = moduleId ?: return@select emptyList()
                        // If either id is missing, the lambda returns an empty selection without
                        // opening any screen.
                        val managerId = managerId ?: return@select emptyList()

                        // Turns the selection screen's callback into this suspending lambda's
                        // return value; whichever callback runs first completes it.
                        val callback = CompletableDeferred<List<Int>>()

                        when (filterType) {
                            "categories" -> {
                                screen.navigate(
                                    MyTeamAndroidRouter
                                        .toFilterSelectCategoryScreen(
                                            moduleId,
                                            managerId,
                                            selectedValues,
                                            { callback.complete(it) }
                                        )
                                )
                            }
                            "users" -> {
                                screen.navigate(
                                    MyTeamAndroidRouter
                                        .toFilterSelectUserScreen(
                                            moduleId,
                                            managerId,
                                            moduleType,
                                            selectedValues,
                                            { callback.complete(it) }
                                        )
                                )
                            }
                            else -> {
                                // Completing with an exception makes the await below throw for
                                // filter types other than "categories" and "users".
                                callback.completeExceptionally(IllegalStateException("unknown filter type $filterType"))
                            }
                        }

                        // Suspends until a selection screen invokes its callback; if it never
                        // does, the caller stays suspended.
                        callback.await()
                    }
                ))
                filter.sourceItems = tasksFilterItems
            }
            else -> Unit
        }

        // The toolbar is needed only for its menu; the empty view's listener is set inside the
        // same block.
        screen
            .root
            .findViewById<ElberexToolbar>(R.id.toolbar)
            .also {
                screen
                    .root
                    .findViewById<EmptyFrameView>(R.id.empty_view)
                    .setOnClickListener { v ->
                        when (v.id) {
                            // Clicking the clear view saves an empty option list, which the view
                            // model stores as the filter data.
                            R.id.clear -> setFilters(emptyList())
                        }
                    }
                // The safe calls mean that nothing is wired when the menu has no filter item or
                // the item has no action view.
                it.menu.findItem(R.id.filter)
                    ?.actionView
                    ?.setOnClickListener {
                        onFilterClick()
                    }
            }
    }

    override fun onShowed() {
        super.onShowed()
        // Runs on every show, so the saved filter is requested again each time the screen returns.
        viewModel.request(getFilterName(moduleType, contentTypes))
    }

    /**
     * Picks the saved-filter key, for example "evaluations" with ["tests", "interviews"] gives
     * "team_materials_tests". A null or unknown module type gives "team_materials", and for
     * evaluations only the first content type is looked at.
     */
    private fun getFilterName(moduleType: String?, contentTypes: List<String>): String =
        when (moduleType) {
            "events" -> "team_materials_events"
            "learning_items" -> "team_materials_learning_materials"
            "tasks" -> "team_materials_tasks"
            "evaluations" -> {
                when(contentTypes.firstOrNull()) {
                    "tests" -> "team_materials_tests"
                    "interviews" -> "team_materials_interviews"
                    else -> "team_materials"
                }
            }
            else -> "team_materials"
        }


    private fun onFilterClick() {
        // Does nothing while moduleType is null; otherwise the click is tracked before the filter
        // screen opens.
        moduleType?.let {
            tracker.sendFilterClick(it)
            screen.navigate(MyTeamAndroidRouter.toFilterScreen(filter))
        }
    }

    /**
     * Saves under the same name that onShowed requests, so the next request returns these options.
     */
    private fun setFilters(items: List<FilterOption>) {
        val data = filterConverter.getFilterData(items)

        viewModel.setFilter(
            getFilterName(moduleType, contentTypes),
            data
        )
    }

    override fun setResultArguments(arguments: ResultScreenArguments?) {
        super.setResultArguments(arguments)
        // Only results from the filter screen are applied; they carry the controller with the
        // user's chosen options.
        if (arguments is FilterResultArguments) {
            setFilters(
                arguments.filterController.arguments
            )
        }
    }

    class Builder {
        /**
         * Optional; when null, arguments reach the component unchanged.
         */
        var argumentMapper: ((ScreenArguments) -> Arguments)? = null

        fun arguments(function: (ScreenArguments) -> Arguments): Builder {
            argumentMapper = function
            return this
        }

        fun build(screen: ElberexScreen): FilterScreenComponent {
            val component = object : FilterScreenComponent(screen) {
                override fun setArguments(arguments: ScreenArguments?) {
                    // The mapper runs only when both the arguments and the mapper are non-null,
                    // and the base method then keeps the result only if it is an Arguments.
                    super.setArguments(arguments?.let { argumentMapper?.invoke(it) } ?: arguments)
                }
            }
            // Registering makes the screen deliver setArguments, onCreate, onShowed and result
            // arguments to this component.
            screen.addLifecycleListener(component)
            return component
        }
    }

    class Arguments(
        val moduleId: Int,
        val managerId: Int,
        val contentTypes: List<String>,
        val usersOnly: Boolean
    ) : ScreenArguments

    /**
     * Fixed source item lists that onCreate assigns to the controller, one list per module or
     * content type.
     */
    companion object {

        val programFilterItems =
            listOf(
                FakeFilterItem("learning_programs"),
                FakeFilterItem("trajectory")
            )

        val testFilterItems =
            listOf(
                FakeFilterItem("tests")
            )

        val interviewsFilterItems =
            listOf(
                FakeFilterItem("interviews")
            )

        val eventsFilterItems =
            listOf(
                FakeFilterItem("events")
            )

        val tasksFilterItems =
            listOf(
                FakeFilterItem("task")
            )

    }
}
