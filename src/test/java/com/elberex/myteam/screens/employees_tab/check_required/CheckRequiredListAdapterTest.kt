/*
 * Checks the list of team answers waiting for review, grouped by module under header rows. The
 * first test reaches it from the team list's tasks card as dan and opens an answer by clicking its
 * row. The second builds the adapter alone with do-nothing listeners and checks that a module
 * without attempts gets no header.
 */
package com.elberex.myteam.screens.employees_tab.check_required

import androidx.recyclerview.widget.RecyclerView
import com.elberex.TestApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.myteam.R
import com.elberex.myteam.data.models.MaterialAttemptModel
import com.elberex.myteam.data.models.MaterialAttemptModuleModel
import com.elberex.myteam.data.models.MaterialModuleModel
import com.elberex.myteam.openTeamAs
import com.elberex.myteam.screens.employees.EmployeesInteractor
import com.elberex.myteam.screens.employees.EmployeesPresenter
import com.elberex.myteam.screens.employees.EmployeesScreen
import com.elberex.myteam.screens.materials_tab.task_details.TaskDetailsScreen
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** M4: the team's answers waiting for review, by module, from the team list's "tasks to check" card. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class CheckRequiredListAdapterTest {

    /**
     * Only the id varies between the attempts built here, and every other field is a fixed value.
     */
    private fun attempt(id: Int) = MaterialAttemptModel(id, 81, "task", "Shelf check", 12, "Eve Hill", "checking", "", false)

    @Test
    fun listsTheAnswersToCheckAndOpensOne() {
        val modules = openTeamAs("dan")
        val team = modules.currentScreen as EmployeesScreen
        // The click reaches the presenter as a ComponentData holding only the tasks row id, along
        // with TASK_CLICK.
        team.presenter.onComponentClick(ComponentData { +IdComponent(EmployeesInteractor.TASKS_ROW) }, EmployeesPresenter.TASK_CLICK)
        idle()
        val screen = modules.currentScreen as CheckRequiredListScreen
        val list = screen.root.findViewById<RecyclerView>(R.id.list)
        // the tasks module's header, then Eve's two answers and Gus's one
        assertEquals(4, list.adapter!!.itemCount)
        // Position 0 is a group header, so positions 1 to 3 are answers.
        assertEquals(CheckRequiredListAdapter.TypeGroup, list.adapter!!.getItemViewType(0))

        // Clicking the first answer opens TaskDetailsScreen for attempt 960.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertEquals(960, ((modules.currentScreen as TaskDetailsScreen).arguments as TaskDetailsScreen.Arguments).attemptId)
    }

    @Test
    fun dropsModulesWithoutAnswers() {
        // The scroll listener and both click callbacks do nothing, because only the item count and
        // the view types are read.
        val adapter = CheckRequiredListAdapter(object : com.elberex.core.services.OnDownScrollListener {
            override fun onScrollIsDown() = Unit
        }, { _, _ -> }, { _, _ -> })
        val tasks = MaterialAttemptModuleModel(MaterialModuleModel(105, "Tasks", listOf("task")), 2)
        val events = MaterialAttemptModuleModel(MaterialModuleModel(107, "Events", listOf("events")), 0)
        // Events comes first with no attempts, and tasks second with two. The expected count is 3,
        // the tasks header plus two attempts, so the empty events module adds no row.
        adapter.setItems(linkedMapOf(events to emptyList(), tasks to listOf(attempt(1), attempt(2))))
        assertEquals(3, adapter.itemCount)
        // Position 0 being a header confirms the list starts with the tasks module's header.
        assertEquals(CheckRequiredListAdapter.TypeGroup, adapter.getItemViewType(0))
    }
}
