/*
 * Pages through the user's answers with the chosen status filter and shows them as day headers
 * holding answer rows. Every reply is added to one list, which is regrouped and redrawn in full. A
 * generation counter drops replies to requests made before the last restart from page one. View
 * creation, refresh and filter changes all restart paging through the view, which then asks for
 * pages through onLoadPage.
 */
package com.elberex.tasks.screens.history_tasks

import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.HasCommentComponent
import com.elberex.core.data.HasStatusChangedComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IndicatorComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.PointsFromMaxPointsComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.dialogs.FilterDialogBuilder
import com.elberex.core.dialogs.FilterItem
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.tasks.R
import com.elberex.tasks.data.models.AnswerModel
import com.elberex.tasks.screens.history_task_detalization.HistoryTaskDetailsScreen
import com.elberex.tasks.usecase.GetHistoryTasksUseCase
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Loads the user's answers page by page (of the statuses the filter keeps, all when none is
 * chosen) and shows them grouped by day, newest first; a tapped answer opens its details.
 */
class HistoryTasksPresenter @Inject constructor(
    private val getHistoryTasksUseCase: GetHistoryTasksUseCase,
    private val timeHandler: ElberexTimeHandler
) : ListPresenter<BaseRouter, HistoryTasksView, Interactor, ScreenArguments>(),
    OnRequestPageListener, OnComponentClickListener {

    /**
     * The main dispatcher lets results update the view directly; destroy cancels this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Answers of every page loaded so far; cleared when a first page arrives.
     */
    private val answers = mutableListOf<AnswerModel>()
    /**
     * Server status names to keep; an empty list means no filter.
     */
    private var statuses: List<String> = emptyList()
    /**
     * Increased by each first-page request; a reply with an older generation is ignored.
     */
    private var generation = 0

    override fun viewCreated() {
        super.viewCreated()
        view.resetPage()
    }

    override fun onRefresh() {
        view.resetPage()
    }

    override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
        // For example, if page 2 is loading under generation 3 and the filter changes, page 1 runs
        // under generation 4 and the late page 2 reply is discarded.
        if (page == 1) generation++
        val requestGeneration = generation
        scope.launch {
            try {
                val result = getHistoryTasksUseCase.execute(GetHistoryTasksUseCase.Arguments(emptyList(), statuses, page))
                if (requestGeneration != generation) return@launch
                // Old rows are cleared only when the new first page arrives, so they stay visible
                // while it loads.
                if (page == 1) answers.clear()
                answers.addAll(result.items)
                // Paging ends when the reply has no pagination or no next page.
                onLoadCallback.onLoadPageFinished(result.meta.pagination?.nextPage() == null)
                // The whole list is regrouped, so a day that spans two pages still shows as one
                // header.
                view.setData(group(answers))
            } catch (e: Throwable) {
                if (requestGeneration != generation) return@launch
                onLoadCallback.onLoadPageError()
                if (e is IOException) view.showNetworkError()
                // A failed first page redraws the rows kept from before, since they were not
                // cleared.
                if (page == 1) view.setData(group(answers))
            }
        }
    }

    /** Offers the statuses to keep; the chosen ones reload the list from its first page. */
    fun onFilterClick() {
        // Items follow the order of FILTER_STATUSES and are checked for statuses already chosen.
        val items = FILTER_STATUSES.map { (status, name) -> FilterItem(view.context.getString(name), status in statuses) }
        // The dialog returns its items in the same order, so index i picks FILTER_STATUSES[i].
        FilterDialogBuilder(view.context).build(items.toTypedArray()) { chosen ->
            statuses = FILTER_STATUSES.filterIndexed { index, _ -> chosen[index].checked }.map { it.first }
            applyFilter()
        }
    }

    fun onClearFilter() {
        statuses = emptyList()
        applyFilter()
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // Day headers carry no IdComponent, so tapping one does nothing.
        val id = (item.data[IdComponent::class.java] as? IdComponent)?.id ?: return
        router.forward(HistoryTaskDetailsScreen::class.java, HistoryTaskDetailsScreen.Arguments(id))
    }

    override fun destroy() {
        super.destroy()
        scope.cancel()
    }

    private fun applyFilter() {
        // The filter icon shows whether any status is being kept.
        if (statuses.isEmpty()) view.setFilterNormal() else view.setFilterActive()
        view.resetPage()
    }

    /** A header per day (newest first) holding that day's answers as rows. */
    private fun group(answers: List<AnswerModel>): List<ComponentData> =
        answers.groupBy { timeHandler.getDay(it.createdAt) }
            .toSortedMap(reverseOrder())
            .map { (day, dayAnswers) ->
                ComponentData {
                    +IsGroupComponent
                    +TimestampComponent(day)
                    +TitleComponent(timeHandler.getRelativeDateWithDay(view.context, day / 1000))
                    +ListComponent(dayAnswers.map { answer -> row(answer) })
                }
            }

    /**
     * Points, comment and changed-status markers are added only when the answer has them; the raw
     * status string is the indicator.
     */
    private fun row(answer: AnswerModel) = ComponentData {
        +IdComponent(answer.id)
        +TimestampComponent(answer.createdAt)
        +DescriptionComponent(answer.task.name)
        +IndicatorComponent(answer.status)
        answer.points?.let { +PointsFromMaxPointsComponent(it.points, it.maxPoints) }
        if (answer.hasComment) +HasCommentComponent
        if (answer.hasStatusChanged) +HasStatusChangedComponent
    }

    /**
     * The order matters, because dialog indexes map to this list.
     */
    private companion object {
        /** The statuses the filter offers (as the server names them) and their labels. */
        val FILTER_STATUSES = listOf(
            "checking" to R.string.common_under_check_text,
            "completed" to R.string.common_accepted_status_text,
            "failed" to R.string.common_declined_status_text,
            "refinement" to R.string.common_needs_improvement_status_text,
        )
    }
}
