/*
 * Opens the status list of content 82 in module 105, checks the view model's counts per status,
 * then taps the first row and checks the attempts screen that opens. Both view models are read
 * through the screens' lazy delegate fields. The idle() after each open or tap lets the loads
 * finish before any state is read.
 */
package com.elberex.myteam.screens.materials_tab.material_status_list

import com.elberex.TestApp
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.open
import com.elberex.myteam.openTeamAs
import com.elberex.myteam.screens.materials_tab.material_attempts_list.MaterialAttemptsListScreen
import com.elberex.myteam.screens.materials_tab.material_attempts_list.MaterialAttemptsListViewModel
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** M7: a task's members and attempts by status, and the attempts of one status. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MaterialStatusListViewModelTest {

    @Test
    fun countsTheTeamByStatusAndOpensAStatusesAttempts() {
        val modules = openTeamAs("dan")
        val screen = modules.open(MyTeamAndroidRouter.toMaterialStatusListScreen(105, "task", 82, "Weekly report", 11)) as MaterialStatusListScreen
        idle()
        // Reads the screen's by lazy view model through its generated $delegate field. The Success
        // cast below throws if the load has not completed.
        val viewModel = MaterialStatusListScreen::class.java.getDeclaredField("viewModel\$delegate").let {
            it.isAccessible = true
            (it.get(screen) as Lazy<*>).value as MaterialStatusListViewModel
        }
        // Each item pairs a status key with the number of members in it. The assertion expects
        // statuses in this order, with empty ones absent.
        val items = (viewModel.stateFlow.value as MaterialStatusListViewModel.Result.Success).items
        // Eve's answer waits; Gus has not answered; empty statuses are left out
        assertEquals(listOf("checking" to 1, "not_started" to 1), items.map { it.status to it.usersCount })

        // Row 0 is the "checking" status, first in the asserted order; tapping it opens that
        // status's attempts.
        screen.root.findViewById<androidx.recyclerview.widget.RecyclerView>(com.elberex.myteam.R.id.list)
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val attempts = modules.currentScreen as MaterialAttemptsListScreen
        val attemptsModel = MaterialAttemptsListScreen::class.java.getDeclaredField("viewModel\$delegate").let {
            it.isAccessible = true
            (it.get(attempts) as Lazy<*>).value as MaterialAttemptsListViewModel
        }
        // Only attempt 961 waits for checking, so the attempts list holds just that id.
        assertEquals(listOf(961), (attemptsModel.stateFlow.value as MaterialAttemptsListViewModel.Result.Success).items.map { it.id })
    }
}
