/*
 * Feeds the available tasks tab. getTasksFlow loads the categories once, then maps each paged
 * result from TaskRepository into rows that pair every task with its category, recording each task
 * id's category along the way. refresh reads that record to group drafts by category, so drafts of
 * tasks not yet paged in land under the fallback category. refresh also counts the answers in
 * refinement status. Deletions run on Dispatchers.IO.
 */
package com.elberex.tasks.screens.tasks

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.paging.PagedSource
import com.elberex.tasks.data.model.TaskDraftModel
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.models.CategoryModel
import com.elberex.tasks.data.repository.TaskDraftRepository
import com.elberex.tasks.data.repository.TaskRepository
import com.elberex.tasks.screens.tasks.data.TaskListUIModel
import com.elberex.tasks.usecase.GetCategoriesUseCase
import com.elberex.tasks.usecase.GetHistoryTasksUseCase
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The available tasks tab: the paged tasks under their categories, the user's drafts (by the
 * category of their task) and the number of answers sent back for improvement.
 */
class TasksViewModel @Inject constructor(
    private val taskRepository: TaskRepository,
    private val draftRepository: TaskDraftRepository,
    private val getCategoriesUseCase: GetCategoriesUseCase,
    private val getHistoryTasksUseCase: GetHistoryTasksUseCase,
) : ElberexViewModel() {

    /**
     * Filled while task pages are turned into rows and never cleared; refresh reads it to place
     * drafts.
     */
    private val categoryByTask = HashMap<Int, CategoryModel>()
    private val draftsState = MutableStateFlow<Map<CategoryModel, List<TaskDraftModel>>>(emptyMap())
    private val improvementState = MutableStateFlow(0)

    /** The drafts by category; a draft whose task's category is unknown goes under the fallback given to [refresh]. */
    val drafts: StateFlow<Map<CategoryModel, List<TaskDraftModel>>> = draftsState

    /** How many answers need improvement. */
    val improvementCount: StateFlow<Int> = improvementState

    /**
     * The pages of tasks as rows (TaskListUIModel) under their category; a task of no known
     * category (e.g. a stored task shown offline) goes under an untitled one.
     */
    fun getTasksFlow(): Flow<PagedSource.ResultPage<Int, Any>> = flow {
        // A failed category request yields no categories, so each task falls back to an untitled
        // category with its own id instead of failing the flow.
        val categories = runCatching { getCategoriesUseCase.execute(Unit).data }.getOrDefault(emptyList())
            .associateBy { it.id }
        emitAll(taskRepository.getPageFlow(emptyList()).map { result -> result.toRows(categories) })
    }

    /** Loads the drafts and the improvement count again. */
    fun refresh(fallbackCategory: CategoryModel) {
        viewModelScope.launch {
            // Newest drafts come first within each category, because groupBy keeps the sorted
            // order.
            draftsState.value = withContext(Dispatchers.IO) {
                draftRepository.getAvailableDrafts()
                    .sortedByDescending { it.createdAt }
                    .groupBy { categoryByTask[it.taskId] ?: fallbackCategory }
            }
            // Uses the pagination total of page 1 when present, or else the size of that page; any
            // failure counts as 0.
            improvementState.value = runCatching {
                getHistoryTasksUseCase.execute(
                    GetHistoryTasksUseCase.Arguments(emptyList(), listOf(STATUS_REFINEMENT), 1)
                ).let { it.meta.pagination?.total ?: it.items.size }
            }.getOrDefault(0)
        }
    }

    /** Removes the stored (offline) copy of [task]. */
    fun deleteTask(task: TaskModel) {
        viewModelScope.launch(Dispatchers.IO) { taskRepository.deleteTasks(listOf(task.id)) }
    }

    /** Removes [draft] and shows the drafts left. */
    fun deleteDraft(draft: TaskDraftModel, fallbackCategory: CategoryModel) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { draftRepository.deleteDraft(draft.id) }
            // Called only after the deletion has ended, so the reloaded drafts no longer contain
            // it.
            refresh(fallbackCategory)
        }
    }

    /**
     * The repository pages TaskModel values while the adapter pages Any rows, so pages are mapped
     * to rows and requests are mapped back to tasks.
     */
    private fun PagedSource.ResultPage<Int, TaskModel>.toRows(categories: Map<Int, CategoryModel>): PagedSource.ResultPage<Int, Any> {
        fun PagedSource.Page<Int, TaskModel>.rows() = PagedSource.Page<Int, Any>(
            items.map { task ->
                val category = categories[task.categoryId] ?: CategoryModel(task.categoryId, "", 0)
                // The row holds this same category, so drafts of this task are grouped under it.
                categoryByTask[task.id] = category
                TaskListUIModel(task, category)
            },
            next, prev, error
        )

        // Category rows and other non-task items are dropped, leaving the TaskModel list that
        // repository requests expect.
        fun tasksOf(items: List<Any>) = items.mapNotNull { (it as? TaskListUIModel)?.task }

        // The current page and every cached page are converted. An adapter request carries row
        // items, which are turned back into tasks while keeping the Next, Prev or Reload kind.
        return PagedSource.ResultPage(page.rows(), pages.mapValues { it.value.rows() }) { request ->
            this@toRows.request(
                when (request) {
                    is PagedSource.Request.Next -> PagedSource.Request.Next(tasksOf(request.items))
                    is PagedSource.Request.Prev -> PagedSource.Request.Prev(tasksOf(request.items))
                    is PagedSource.Request.Reload -> PagedSource.Request.Reload(tasksOf(request.items))
                }
            )
        }
    }

    private companion object {
        const val STATUS_REFINEMENT = "refinement"
    }
}
