/*
 * Checks the my team screen as the logged-in user: the rows of the team list, opening another
 * manager's team, search by name, the progress report, and the refusal of a team outside the
 * caller's own. Each UI test logs in, launches the app, replaces the root module with 106, and
 * waits until the list adapter has rows. Rows are ComponentData keyed by an IdComponent, matched
 * against EmployeesInteractor's row constants. The helpers below find a row by id and read the
 * titles inside its ListComponent. Clicks go straight to the presenter, and waitFor polls while
 * advancing the main looper's clock.
 */
package com.elberex.myteam.screens.employees

import android.os.Looper
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.services.CodeException
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.myteam.screens.report_progress_learning.ReportProgressLearningScreen
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** M2: the my team module's list of a manager's team, its managers' teams, search and the progress report (M12). */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class EmployeesPresenterTest {

    private val moduleManager get() = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
    /**
     * This reads the router of the module on top fresh each time, so it follows the new screen
     * that opening a team pushes.
     */
    private val router get() = (moduleManager.router.currentItem as ScreenModule<*, *>).router

    /**
     * Runs up to 100 rounds of 200 ms of looper time plus a 20 ms sleep. It returns quietly on
     * timeout, so the assertion that follows is what fails.
     */
    private fun waitFor(condition: () -> Boolean) {
        var waits = 0
        while (!condition() && waits++ < 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
    }

    /**
     * The rows are the items of the screen's MyTeamGroupListComponentAdapter, and the cast fails
     * if another adapter is set.
     */
    private fun EmployeesScreen.rows(): List<ComponentData> =
        (view.recyclerView.adapter as com.elberex.myteam.screens.employees.adapters.MyTeamGroupListComponentAdapter).items

    /**
     * Returns null when no row has that id, which lets a test assert that a card is absent.
     */
    private fun List<ComponentData>.row(id: Int) = firstOrNull { it.get<IdComponent>()?.id == id }

    /**
     * The !! fails when the row has no ListComponent, and an item without a title gives null in
     * the returned list.
     */
    private fun ComponentData.names() = get<ListComponent>()!!.items.map { it.get<TitleComponent>()?.title }

    private fun openTeam(): EmployeesScreen {
        logIn()
        startActivities(LauncherIntent(null))
        moduleManager.replaceModule(106, null)
        // The screen is taken at once, and its rows fill in later, which is what waitFor waits on.
        val screen = router.currentScreen as EmployeesScreen
        waitFor { screen.rows().isNotEmpty() }
        return screen
    }

    @Test
    fun showsTheTeamAndOpensAManagersTeam() {
        val screen = openTeam()
        val rows = screen.rows()
        assertEquals("Anna Berg", rows.row(EmployeesInteractor.MANAGER_ROW)!!.get<TitleComponent>()?.title)
        // The tasks card counts one new item.
        assertEquals(1, rows.row(EmployeesInteractor.TASKS_ROW)!!.get<IsNewCountComponent>()?.count)
        assertEquals(listOf("Dan Frost"), rows.row(EmployeesInteractor.MANAGERS_ROW)!!.names())
        assertTrue("Ben Cole" in rows.row(EmployeesInteractor.EMPLOYEES_ROW)!!.names())
        // The employees row's title is the count with its noun: one member gives 1 user.
        assertEquals("1 user", rows.row(EmployeesInteractor.EMPLOYEES_ROW)!!.get<TitleComponent>()?.title)

        val dan = rows.row(EmployeesInteractor.MANAGERS_ROW)!!.get<ListComponent>()!!.items[0]
        // A USER_CLICK on Dan's item pushes his team as a new EmployeesScreen.
        screen.presenter.onComponentClick(dan, EmployeesPresenter.USER_CLICK)
        val team = router.currentScreen as EmployeesScreen
        waitFor { team.rows().isNotEmpty() }
        assertEquals("Dan Frost", team.rows().row(EmployeesInteractor.MANAGER_ROW)!!.get<TitleComponent>()?.title)
        assertEquals(listOf("Eve Hill", "Gus Lund"), team.rows().row(EmployeesInteractor.EMPLOYEES_ROW)!!.names())
        // another manager's team has no "tasks to check" card
        assertNull(team.rows().row(EmployeesInteractor.TASKS_ROW))

        // reOpenMyTeam shows the caller's own team again, whose arguments have no managerId.
        team.presenter.reOpenMyTeam()
        assertEquals(null, (router.currentScreen as EmployeesScreen).arguments?.managerId)
    }

    @Test
    fun searchesByName() {
        val screen = openTeam()
        screen.presenter.onSearchInput("ben")
        // The wait ends once the managers row is gone, since Dan Frost does not match ben.
        waitFor { screen.rows().row(EmployeesInteractor.MANAGERS_ROW) == null }
        assertEquals(listOf("Ben Cole"), screen.rows().row(EmployeesInteractor.EMPLOYEES_ROW)!!.names())
    }

    @Test
    fun opensTheProgressReportWithAPagePerMaterial() {
        val screen = openTeam()
        // The first item of the reports row is clicked with REPORT_CLICK, which opens the progress
        // report.
        val report = screen.rows().row(EmployeesInteractor.REPORTS_ROW)!!.get<ListComponent>()!!.items[0]
        screen.presenter.onComponentClick(report, EmployeesPresenter.REPORT_CLICK)
        val reportScreen = router.currentScreen as ReportProgressLearningScreen
        waitFor { reportScreen.view.pagerAdapter.items.isNotEmpty() }
        val pages = reportScreen.view.pagerAdapter.items
        // The report has two pages, one per material, and the first is titled after its material.
        assertEquals(2, pages.size)
        assertEquals("Welcome to the company", pages[0].view.title)
    }

    @Test
    fun refusesATeamOutsideTheCallersOwn() {
        logIn()
        val api = BaseApp.getApplication().assembly.getInstance(MyTeamApiService::class.java)
        // Called directly, the API answers manager 999 with error code 13004 in the response, not
        // with an exception.
        assertEquals(13004, runBlocking { api.getTeam(999, null) }.error.code)
        val interactor = BaseApp.getApplication().assembly.getInstance(EmployeesInteractor::class.java)
        // The interactor turns the same answer into a thrown CodeException that carries the code.
        val error = runCatching { runBlocking { interactor.getTeam(999, "") } }.exceptionOrNull()
        assertEquals(13004, (error as CodeException).code)
    }
}
