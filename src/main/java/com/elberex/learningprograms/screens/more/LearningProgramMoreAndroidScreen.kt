/*
 * Lists one category's learning items as grouped rows. load queries LearningItemsRepository with
 * the filter dialog's choices, keeps only items carrying the picked tag, and groups them by
 * content type under header rows. The rows go both to the SearchAdapter and to the arguments'
 * FilterController. tag and selected hold the screen's filter state; the tags screen and the
 * filter dialog each change one and call load again. Tapping an item row opens the trajectory or
 * program screen, chosen by its content type.
 */
package com.elberex.learningprograms.screens.more

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.lazyInject
import com.elberex.core.view.ElberexToolbar
import com.elberex.learning_programs.R
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.api.LearningItemFilterQuery
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import com.elberex.learningprograms.screens.main.ProgramsFilterDialog
import com.elberex.learningprograms.screens.search.SearchAdapter
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The programs and tracks of one category, in a group each: a tag of theirs can be picked
 * (LearnProgramTagsScreen) and the list sorted and filtered by status (ProgramsFilterDialog).
 */
class LearningProgramMoreAndroidScreen : ElberexScreen() {

    private val repository: LearningItemsRepository by lazyInject()

    /**
     * The tag picked on the tags screen; null keeps items with any tags.
     */
    private var tag: String? = null
    /**
     * Choices of the filter dialog, indexed by its constants; the default sort starts chosen and
     * nothing else does.
     */
    private var selected = BooleanArray(7).apply { this[ProgramsFilterDialog.BY_DEFAULT_INDEX] = true }

    private lateinit var adapter: SearchAdapter
    private lateinit var empty: EmptyFrameView

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_trajectory_list, container, false)

    override fun onCreate() {
        super.onCreate()
        // With arguments of another type, the screen stays unset and loads nothing.
        val args = arguments as? LearningProgramMoreScreenArguments ?: return
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        toolbar.inflateMenu(R.menu.menu_lp_programs_more)
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // The picked tag replaces the previous one and the list reloads.
                R.id.program_tags -> (router as LearningProgramsRouter).startTagsScreen(args.categoryId) {
                    tag = it
                    load(args)
                }
                // The dialog gets the current choices and returns a new array, which replaces them
                // before the reload.
                R.id.program_filter -> ProgramsFilterDialog(context).show(selected) {
                    selected = it
                    load(args)
                }
            }
            true
        }
        // Pull-to-refresh is switched off; the list reloads only when a filter changes.
        root.findViewById<SwipyRefreshLayout>(R.id.refresh).isEnabled = false
        empty = root.findViewById(R.id.empty)
        adapter = SearchAdapter(object : OnComponentClickListener {
            override fun onComponentClick(item: ComponentData, argument: String?) {
                // Header rows carry no ItemComponent, so tapping them does nothing.
                val model = item[ItemComponent::class.java]?.value as? LearningItemModel ?: return
                // Trajectories open with their module id; every other content type opens as a
                // program.
                navigate(
                    if (model.contentType == "trajectory") LearningProgramsRouter.toTrajecotryScreen(model.moduleId, model.id)
                    else LearningProgramsRouter.toProgramScreen(model.id)
                )
            }
        })
        root.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@LearningProgramMoreAndroidScreen.adapter
        }
        load(args)
    }

    private fun load(args: LearningProgramMoreScreenArguments) {
        // Shows the loader on every reload, including those started by a filter change.
        empty.state = EmptyFrameView.State.Loading
        getLifeCycleScope().launch {
            val items = withContext(Dispatchers.IO) {
                // A failed query gives an empty list, which is shown as an empty state rather than
                // an error.
                runCatching { repository.getItems(module.id, query(args.categoryId, selected)) }.getOrDefault(emptyList())
            }.filter { item -> tag == null || item.tags.any { it.name == tag } }
            val rows = rows(items)
            // The FilterController receives the same rows as the adapter, headers included.
            args.filterController.sourceItems = rows
            adapter.setItems(rows)
            // With no items, a picked tag or a non-default choice in the dialog shows the filter
            // empty state; otherwise the plain empty list state is shown.
            empty.state = when {
                items.isNotEmpty() -> EmptyFrameView.State.Content
                tag != null || !selected[ProgramsFilterDialog.BY_DEFAULT_INDEX] -> EmptyFrameView.State.Filter
                else -> EmptyFrameView.State.List
            }
        }
    }

    /**
     * Groups follow the alphabetical order of content type. Each group opens with a header row
     * whose id is the type's hash code, titled by whether the type is "trajectory", followed by
     * that type's item rows.
     */
    private fun rows(items: List<LearningItemModel>): List<ComponentData> =
        items.groupBy { it.contentType }.toSortedMap().flatMap { (type, list) ->
            listOf(ComponentData {
                +IdComponent(type.hashCode())
                +IsGroupComponent
                +TitleComponent(
                    context.getString(if (type == "trajectory") R.string.common_lm_default_section_title else R.string.lj_learning_journeys_title_text)
                )
            }) + list.map { item ->
                ComponentData {
                    +IdComponent(item.id)
                    +TitleComponent(item.name)
                    +DescriptionComponent(item.category.name)
                    +TypeStringComponent(item.contentType)
                    +ItemComponent(item)
                }
            }
        }

    /**
     * Kept outside the screen instance, so the query can be built without one.
     */
    companion object {
        /**
         * The query of the filter dialog's choices ([ProgramsFilterDialog] indexes): sorted by
         * rating or by default, and narrowed to the chosen statuses (none chosen: all).
         */
        internal fun query(categoryId: Int, selected: BooleanArray) = LearningItemFilterQuery().apply {
            this.categoryId = categoryId
            sort = if (selected[ProgramsFilterDialog.RATING_DECREASING_INDEX]) LearningItemFilterQuery.Sort.Mark
            else LearningItemFilterQuery.Sort.Default
            // Statuses keep this fixed order whatever order they were ticked in: ticking SUCCESS
            // and then ASSIGNED gives ASSIGNED, SUCCESS.
            status = listOfNotNull(
                StatusMaterial.ASSIGNED.takeIf { selected[ProgramsFilterDialog.ASSIGNED_INDEX] },
                StatusMaterial.IN_PROGRESS.takeIf { selected[ProgramsFilterDialog.IN_PROGRESS_INDEX] },
                StatusMaterial.ON_CHECKING.takeIf { selected[ProgramsFilterDialog.ON_REVIEW_INDEX] },
                StatusMaterial.FAILURE.takeIf { selected[ProgramsFilterDialog.FAILED_INDEX] },
                StatusMaterial.SUCCESS.takeIf { selected[ProgramsFilterDialog.SUCCESS_INDEX] },
            ).takeIf { it.isNotEmpty() }
        }
    }
}
