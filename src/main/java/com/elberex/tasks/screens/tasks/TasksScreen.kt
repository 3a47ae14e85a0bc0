/*
 * Builds the available tasks tab from three adapters joined in one ConcatAdapter: the improvement
 * card, the drafts and the paged tasks. Three collectors feed them from TasksViewModel (task
 * pages, drafts and the improvement count). onResume refreshes the drafts and the count and
 * reloads the current task page. The empty view starts in the loading state and switches to
 * content once any task or draft row exists. When a page lands with no rows at all, it shows the
 * network or empty-list state instead. ItemTouchHelper handles draft swipes, and the tab host is
 * told to lock its own swiping while a draft's delete animation runs.
 */
package com.elberex.tasks.screens.tasks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.app.BaseApp
import com.elberex.core.addOnChangeListener
import com.elberex.core.experemental.navigation.ScreenNavigation
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.lazyInject
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.adapters.SwipeCallback
import com.elberex.tasks.R
import com.elberex.tasks.data.models.CategoryModel
import com.elberex.tasks.dialogs.DeleteTaskDialog
import com.elberex.tasks.screens.improvement_tasks.ImprovementTasksScreen
import com.elberex.tasks.screens.main.LockScrollProvider
import com.elberex.tasks.screens.process.TaskProcessScreen
import com.elberex.tasks.screens.tasks.adapter.DraftAdapter
import com.elberex.tasks.screens.tasks.adapter.TaskImprovementAdapter
import com.elberex.tasks.screens.tasks.adapter.TasksAdapter
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * The "Available" tab of the tasks module: the card of answers that need improvement, the user's
 * drafts (swipe one away to delete it) and the available tasks by category. A task opens its
 * execution screen, a draft continues it; a downloaded task's icon offers to remove its offline copy.
 */
class TasksScreen : ElberexScreen(), LockScrollProvider {

    private val viewModel: TasksViewModel by viewModels()
    private val timeHandler by lazyInject<ElberexTimeHandler>()
    /**
     * Set by the host through setScrollListener and null until then, so lock calls are skipped
     * before that.
     */
    private var lockListener: LockScrollProvider.LockListener? = null
    /**
     * lateinit because the delete dialog's callback and onResume use it outside onCreate; onResume
     * checks that it is set.
     */
    private lateinit var tasksAdapter: TasksAdapter

    /** The category of drafts whose task is not in the list. */
    private val draftsCategory: CategoryModel
        get() = CategoryModel(0, BaseApp.getApplication().getString(R.string.tasks_drafts_title), 0)

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_tasks, container, false)

    override fun onCreate() {
        super.onCreate()
        val list = root.findViewById<RecyclerView>(R.id.list)
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)

        val improvementAdapter = TaskImprovementAdapter {
            navigate(ScreenNavigation.Forward(ImprovementTasksScreen::class.java))
        }
        // Tab swiping is locked when a draft's delete animation starts and unlocked when the draft
        // is deleted, so the tabs do not take over the swipe gesture.
        val draftAdapter = DraftAdapter(
            minVisibleElements = MIN_VISIBLE_DRAFTS,
            timeHandler = timeHandler,
            onDeleteAnimation = { lockListener?.lock(true) },
            onDraftClick = { draft ->
                navigate(ScreenNavigation.Forward(TaskProcessScreen::class.java, TaskProcessScreen.Arguments(draft.taskId, draftId = draft.id)))
            },
            onDeleteDraft = { draft ->
                lockListener?.lock(false)
                viewModel.deleteDraft(draft, draftsCategory)
            },
        )
        tasksAdapter = TasksAdapter(
            timeHandler,
            onDeleteClick = { task ->
                showDialog(DeleteTaskDialog(task.name) {
                    viewModel.deleteTask(task)
                    tasksAdapter.reloadCurrentPage()
                })
            },
            onTaskClick = { task ->
                navigate(ScreenNavigation.Forward(TaskProcessScreen::class.java, TaskProcessScreen.Arguments(task.id)))
            },
        )
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = ConcatAdapter(improvementAdapter, draftAdapter, tasksAdapter)
        // SwipeCallback is given the draft adapter, so swipes act on draft rows.
        ItemTouchHelper(SwipeCallback(draftAdapter)).attachToRecyclerView(list)

        emptyView.state = EmptyFrameView.State.Loading
        // This only ever moves the view to Content; the empty-list and network states are set from
        // the page callback below.
        tasksAdapter.addOnChangeListener { count ->
            if (count > 0 || draftAdapter.itemCount > 0) emptyView.state = EmptyFrameView.State.Content
        }

        getLifeCycleScope().launch {
            viewModel.getTasksFlow().collect { page ->
                tasksAdapter.submitData(page) {
                    // Runs after the page is applied, so itemCount is already updated. With no
                    // tasks and no drafts, a page error shows the no-network state; otherwise the
                    // empty list is shown.
                    if (tasksAdapter.itemCount == 0 && draftAdapter.itemCount == 0) {
                        emptyView.state = if (page.page.error != null) EmptyFrameView.State.Network else EmptyFrameView.State.List
                    }
                }
                // offline, the stored tasks (or the no-network view) tell it: no server fault
                page.page.error?.takeIf { it !is IOException }?.let { showMessage(CommonMessage.error(it)) }
            }
        }
        getLifeCycleScope().launch {
            viewModel.drafts.collect { drafts ->
                draftAdapter.set(drafts)
                // Passes the task ids of every draft, across all categories, to the task rows.
                tasksAdapter.setTasksDraftId(drafts.values.flatten().map { it.taskId })
            }
        }
        getLifeCycleScope().launch {
            viewModel.improvementCount.collect { improvementAdapter.setCheckingCount(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the tab, so a draft saved or deleted on another screen shows up
        // here.
        viewModel.refresh(draftsCategory)
        // Skips the reload if onCreate has not built the adapter yet.
        if (::tasksAdapter.isInitialized) tasksAdapter.reloadCurrentPage()
    }

    override fun setScrollListener(listener: LockScrollProvider.LockListener) {
        lockListener = listener
    }

    private companion object {
        const val MIN_VISIBLE_DRAFTS = 3
    }
}
