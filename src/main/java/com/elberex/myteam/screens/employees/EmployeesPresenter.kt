/*
 * Drives the team list: every reload path (first view creation, a return to the screen, a pull, a
 * new search text, a filter result) goes through load(). load() asks the interactor for rows on
 * the IO dispatcher with the current search text and groups, then puts the rows or an alert on the
 * view. The row holders call onComponentClick with a click kind, and that kind picks the route.
 * searchable decides whether the search and filter buttons show, and onMenuPrepared applies it
 * again to a rebuilt menu. destroy() cancels the presenter's scope, which ends any load still
 * running.
 */
package com.elberex.myteam.screens.employees

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.CodeException
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.data.HeaderData
import com.elberex.myteam.data.beans.EmployeeListBean
import com.elberex.myteam.screens.employees_filter.EmployeesFilterResult
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A team's list: loads it (again on a pull, on each search text and when shown again after another
 * screen, so the "tasks to check" count follows a review's decision), opens a member's own team
 * when the member is a manager, the progress report from the reports row, and offers to return to
 * the caller's own team from another manager's header. Error 13003 (the caller is not a manager)
 * and 13004 (the manager is not in the caller's team) close the module after an alert.
 */
class EmployeesPresenter @Inject constructor(private val userStorage: UserStorage) :
    ListPresenter<MyTeamAndroidRouter, EmployeesView, EmployeesInteractor, EmployeesArguments>(),
    OnComponentClickListener, CoroutineScope by CoroutineScope(Dispatchers.Main + Job()) {

    /**
     * The search text sent with every load; onMenuPrepared writes it back into the search field.
     */
    private var query: String = ""
    /**
     * Ids of the groups chosen on the filter screen; empty means no group filter. Only
     * setResultArguments sets it.
     */
    private var groupIds: List<Int> = emptyList()
    /**
     * The running load, kept so the next load() can cancel it and a response for older search text
     * cannot land after a newer one.
     */
    private var loading: Job? = null
    /**
     * Set by hided() and cleared by showed(), so only a return to this screen reloads. The first
     * show after viewCreated()'s load does not load again.
     */
    private var hidden = false

    /** Whether the team has members to search and filter: a team without any shows neither button. */
    private var searchable = true

    /**
     * Null for the caller's own team. The click handlers then fall back to the stored user's id,
     * while the interactor and the progress report get the null as it is.
     */
    private val managerId: Int? get() = arguments?.managerId

    override fun viewCreated() {
        super.viewCreated()
        load()
    }

    override fun showed() {
        super.showed()
        if (hidden) load()
        hidden = false
    }

    override fun hided() {
        super.hided()
        hidden = true
    }

    override fun onRefresh() = load()

    /**
     * Runs on Main, the scope's dispatcher; only the interactor call moves to IO, so the view is
     * always touched from the launching dispatcher.
     */
    private fun load() {
        // Cancelling first means that after a burst of search keystrokes only the newest query's
        // rows reach the view.
        loading?.cancel()
        view.fadeInProgress()
        loading = launch {
            try {
                val (rows, hasMembers) = withContext(Dispatchers.IO) { interactor.getTeam(managerId, query, groupIds) }
                view.setData(rows)
                // A team counts as empty only when nothing narrowed the load. With search text "x"
                // and no matches, empty stays false, so the buttons stay and the user can change
                // the search.
                val empty = !hasMembers && query.isEmpty() && groupIds.isEmpty()
                if (empty) view.showNoUsersInTeamAlert()
                // empty == searchable means the state flipped, so only then are the buttons
                // changed. For example, searchable true and empty true make searchable false and
                // hide the buttons; a second empty load does nothing here.
                if (empty == searchable) {
                    searchable = !empty
                    showButtons()
                }
            } catch (e: CodeException) {
                // Every failure path hides the progress before its alert.
                view.fadeOutProgress()
                // The code picks the alert; any other code counts as a connection error.
                when (e.code) {
                    EmployeesInteractor.USER_IS_NOT_MANAGER -> view.showUserIsNotManager()
                    EmployeesInteractor.MANAGER_NOT_IN_TEAM -> view.showManagerDoesNotHaveInferior()
                    else -> view.showConnectionError()
                }
            } catch (e: Exception) {
                // Cancellation by a newer load() or by destroy() is rethrown, so a cancelled load
                // shows no connection error.
                if (e is kotlinx.coroutines.CancellationException) throw e
                view.fadeOutProgress()
                view.showConnectionError()
            }
        }
    }

    /**
     * "user_click": a member (a manager opens their team, an employee their materials);
     * "report_click": the progress report or the team's materials by module; "task_click": the
     * answers waiting for review; "manager_click": another manager's header offers the caller's
     * own team again.
     */
    override fun onComponentClick(item: ComponentData, argument: String?) {
        // The team the clicks act for: the shown manager, or the caller when the screen shows the
        // caller's own team.
        val teamManagerId = managerId ?: userStorage.user.id
        when (argument) {
            USER_CLICK -> {
                // A member row without an IdComponent is ignored.
                val id = item.get<IdComponent>()?.id ?: return
                // An IsGroupComponent marks a member who leads a team, so that team opens in a new
                // team screen. Other members open their details, with their name also used as the
                // header.
                if (item.get<IsGroupComponent>() != null) {
                    router.toTeamScreen(id)
                } else {
                    val name = item.get<TitleComponent>()?.title.orEmpty()
                    router.navigate(
                        MyTeamAndroidRouter.toEmployeeDetailsScreen(EmployeeListBean(id, name, null), HeaderData(name), teamManagerId)
                    )
                }
            }
            // The reports row holds the materials report, told apart by its id. Every other report
            // opens the progress report, which gets the nullable managerId itself.
            REPORT_CLICK -> if (item.get<IdComponent>()?.id == EmployeesInteractor.MATERIALS_REPORT) {
                router.navigate(MyTeamAndroidRouter.toModuleListScreen(teamManagerId))
            } else {
                router.toProgressReportScreen(managerId)
            }
            TASK_CLICK -> router.navigate(MyTeamAndroidRouter.toCheckingScreen(teamManagerId))
            // On the caller's own team (managerId null), a click on the header does nothing.
            MANAGER_CLICK -> if (managerId != null) view.showSameTeamAlert()
        }
    }

    /** Opens the group filter of the team. */
    fun onFilterClick() {
        // The filter screen gets the groups already chosen so it can check them again.
        router.navigate(MyTeamAndroidRouter.toEmployeesFilterScreen(managerId ?: userStorage.user.id, groupIds))
    }

    /**
     * The groups chosen on the group filter: the team is loaded again, only their members; the
     * filter button shows a badge while any are chosen.
     */
    override fun setResultArguments(arguments: ResultScreenArguments?) {
        super.setResultArguments(arguments)
        // Results of other screens go only to the base class.
        if (arguments is EmployeesFilterResult) {
            groupIds = arguments.groupIds
            if (groupIds.isEmpty()) view.showFilterWithOutBadge() else view.showFilterWithBadge()
            load()
        }
    }

    fun onSearchClick() = view.expandSearch()

    fun onSearchInput(text: String) {
        // Skips a reload when the text did not change.
        if (text == query) return
        query = text
        load()
    }

    /** Puts the search text back into a rebuilt menu, whose buttons show as the team is. */
    fun onMenuPrepared() {
        // The search field is expanded again only when there is text to restore.
        if (query.isNotEmpty()) {
            view.expandSearch()
            view.setQuery(query)
        }
        // When searchable, no call is made and the rebuilt menu is left as it is.
        if (!searchable) showButtons()
    }

    /**
     * Applies searchable to the menu; hiding also collapses an open search field so no search text
     * stays visible.
     */
    private fun showButtons() {
        if (searchable) {
            view.showSearchButton()
            view.showFilterButton()
        } else {
            view.collapseSearch()
            view.hideSearchButton()
            view.hideFilterButton()
        }
    }

    fun reOpenMyTeam() = router.toOwnTeam()

    fun onBack() {
        router.back()
    }

    override fun destroy() {
        // Cancels the scope's Job, ending a running load before the base class tears down. Loads
        // launched after this never run.
        cancel()
        super.destroy()
    }

    /**
     * Click kinds the row holders pass as the argument of onComponentClick.
     */
    companion object {
        const val USER_CLICK = "user_click"
        const val REPORT_CLICK = "report_click"
        const val MANAGER_CLICK = "manager_click"
        const val TASK_CLICK = "task_click"
    }
}
