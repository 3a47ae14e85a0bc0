/*
 * Shows the paged list of answers sent back for improvement. onCreate wires a ScrollDownPagination
 * whose page requests go to ImprovementTasksViewModel.loadPage. It collects the view model's
 * answers into ImprovementAdapter and moves the empty view from loading to the empty-list or
 * content state. A row tap comes back through onItemClick and opens that answer's history details.
 */
package com.elberex.tasks.screens.improvement_tasks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.experemental.navigation.ScreenNavigation
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.lazyInject
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.decorators.StickHeaderItemDecoration
import com.elberex.tasks.R
import com.elberex.tasks.data.models.AnswerModel
import com.elberex.tasks.screens.history_task_detalization.HistoryTaskDetailsScreen
import kotlinx.coroutines.launch

/**
 * The answers that need improvement ("needs improvement" card of the tasks tab), newest day first
 * under sticky date headers; a tap opens the answer's details.
 */
class ImprovementTasksScreen : ElberexScreen(), OnItemClickListener {

    private val viewModel: ImprovementTasksViewModel by viewModels()
    private val timeHandler by lazyInject<ElberexTimeHandler>()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_improvement_tasks, container, false)

    override fun onCreate() {
        super.onCreate()
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        val list = root.findViewById<RecyclerView>(R.id.list)
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        toolbar.title = context.getString(R.string.common_needs_improvement_status_text)
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }

        // The pagination keeps the page counter; each request calls loadPage with the page number
        // and a callback that reports whether more pages remain or the load failed.
        val pagination = ScrollDownPagination(OnRequestPageListener { page, callback -> viewModel.loadPage(page, callback) })
        val adapter = ImprovementAdapter(timeHandler, this, pagination)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        list.addItemDecoration(StickHeaderItemDecoration(list, adapter, false))

        emptyView.state = EmptyFrameView.State.Loading
        getLifeCycleScope().launch {
            // A null value means no load has ended yet, so the loading state stays until the first
            // page or a failure (which sets an empty list) arrives.
            viewModel.answers.collect { answers ->
                if (answers != null) {
                    adapter.setItems(answers)
                    emptyView.state = if (answers.isEmpty()) EmptyFrameView.State.List else EmptyFrameView.State.Content
                }
            }
        }
        // Asks the pagination for its first page only after the collector is started, so the
        // result reaches the adapter when it lands.
        pagination.onScrollIsDown()
    }

    override fun onItemClick(item: AnswerModel) {
        // The details screen is given only the answer's id.
        navigate(ScreenNavigation.Forward(HistoryTaskDetailsScreen::class.java, HistoryTaskDetailsScreen.Arguments(item.id)))
    }
}
