package com.elberex.myteam.screens.employees

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.CodeException
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.android.screen.list.ListPresenter
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A team's list: loads it (again on a pull and on each search text), opens a member's own team
 * when the member is a manager, the progress report from the reports row, and offers to return to
 * the caller's own team from another manager's header. Error 13003 (the caller is not a manager)
 * and 13004 (the manager is not in the caller's team) close the module after an alert.
 */
class EmployeesPresenter @Inject constructor() :
    ListPresenter<MyTeamAndroidRouter, EmployeesView, EmployeesInteractor, EmployeesArguments>(),
    OnComponentClickListener, CoroutineScope by CoroutineScope(Dispatchers.Main + Job()) {

    private var query: String = ""
    private var loading: Job? = null

    private val managerId: Int? get() = arguments?.managerId

    override fun viewCreated() {
        super.viewCreated()
        load()
    }

    override fun onRefresh() = load()

    private fun load() {
        loading?.cancel()
        view.fadeInProgress()
        loading = launch {
            try {
                val (rows, hasMembers) = withContext(Dispatchers.IO) { interactor.getTeam(managerId, query) }
                view.setData(rows)
                if (!hasMembers && query.isEmpty()) view.showNoUsersInTeamAlert()
            } catch (e: CodeException) {
                view.fadeOutProgress()
                when (e.code) {
                    EmployeesInteractor.USER_IS_NOT_MANAGER -> view.showUserIsNotManager()
                    EmployeesInteractor.MANAGER_NOT_IN_TEAM -> view.showManagerDoesNotHaveInferior()
                    else -> view.showConnectionError()
                }
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                view.showConnectionError()
            }
        }
    }

    /**
     * "user_click": a member (a manager opens their team); "report_click": the progress report;
     * "manager_click": another manager's header offers the caller's own team again.
     */
    override fun onComponentClick(item: ComponentData, argument: String?) {
        when (argument) {
            USER_CLICK -> if (item.get<IsGroupComponent>() != null) {
                item.get<IdComponent>()?.id?.let { router.toTeamScreen(it) }
            }
            REPORT_CLICK -> router.toProgressReportScreen(managerId)
            MANAGER_CLICK -> if (managerId != null) view.showSameTeamAlert()
        }
    }

    /** The menu has no filter item: the employees filter screen is not part of this app. */
    fun onFilterClick() {}

    fun onSearchClick() = view.expandSearch()

    fun onSearchInput(text: String) {
        if (text == query) return
        query = text
        load()
    }

    /** Puts the search text back into a rebuilt menu. */
    fun onMenuPrepared() {
        if (query.isNotEmpty()) {
            view.expandSearch()
            view.setQuery(query)
        }
    }

    fun reOpenMyTeam() = router.toOwnTeam()

    fun onBack() {
        router.back()
    }

    override fun destroy() {
        cancel()
        super.destroy()
    }

    companion object {
        const val USER_CLICK = "user_click"
        const val REPORT_CLICK = "report_click"
        const val MANAGER_CLICK = "manager_click"
    }
}
