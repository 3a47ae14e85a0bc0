/*
 * Loads the user's answers in refinement status through GetHistoryTasksUseCase, page by page, and
 * keeps the growing list in a state flow for ImprovementTasksScreen. Each load reports its end to
 * the pagination callback, and a failure is also shown as an error message.
 */
package com.elberex.tasks.screens.improvement_tasks

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.tasks.data.models.AnswerModel
import com.elberex.tasks.usecase.GetHistoryTasksUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The user's answers sent back for improvement, loaded page by page. */
class ImprovementTasksViewModel @Inject constructor(
    private val getHistoryTasksUseCase: GetHistoryTasksUseCase
) : ElberexViewModel() {

    /**
     * Stays null until the first load ends; the screen keeps its loading view until then.
     */
    private val answersState = MutableStateFlow<List<AnswerModel>?>(null)

    /** The answers loaded so far; null before the first page has come. */
    val answers: StateFlow<List<AnswerModel>?> = answersState

    /** Loads page [page] (the first one starts the list over) and tells [callback] how it ended. */
    fun loadPage(page: Int, callback: OnLoadPageFinishCallback) {
        viewModelScope.launch {
            try {
                val result = getHistoryTasksUseCase.execute(
                    GetHistoryTasksUseCase.Arguments(emptyList(), listOf(STATUS_REFINEMENT), page)
                )
                // Page 1 replaces the list and later pages append to it: 20 rows plus a page of 5
                // gives 25.
                answersState.value = (if (page == 1) emptyList() else answersState.value.orEmpty()) + result.items
                // No next page in the pagination meta, or no meta at all, tells the callback that
                // the list is finished.
                callback.onLoadPageFinished(result.meta.pagination?.nextPage() == null)
            } catch (e: Throwable) {
                callback.onLoadPageError()
                // A failed first load turns null into an empty list so the screen leaves its
                // loading state; rows already loaded are kept.
                if (answersState.value == null) answersState.value = emptyList()
                message(CommonMessage.error(e))
            }
        }
    }

    private companion object {
        const val STATUS_REFINEMENT = "refinement"
    }
}
