/*
 * Drives the material list of module 105 end to end under Robolectric. It opens the screen through
 * the router, waits with idle(), then reads results from the view model's state rather than from
 * the rows. Search and the filter go through the real views and screens, so each step depends on
 * the one before it. The filter button found before the search is reused later, and the final row
 * tap relies on the list the filter left. Private extensions reach the view model through its lazy
 * delegate field, because the screen does not expose it.
 */
package com.elberex.myteam.screens.materials_tab.material_list

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.elberex.TestApp
import com.elberex.attestation.tap
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.screens.filter.FilterScreen
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R
import com.elberex.myteam.open
import com.elberex.myteam.screens.materials_tab.filter.category.FilterSelectCategoryScreen
import com.elberex.myteam.openTeamAs
import com.elberex.myteam.screens.materials_tab.material_status_list.MaterialStatusListScreen
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** M6: a module's materials assigned to the team, the "to check" card, search and the saved filter. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MaterialListScreenTest {

    /**
     * Reads the item names from the current state. The cast throws unless loading has finished
     * with Success, so call it only after idle().
     */
    private fun MaterialListScreen.names(): List<String> {
        val state = viewModel().materialListFlow.value as MaterialListState.Success
        return state.items.map { it.name }
    }

    /**
     * A property declared with by lazy is stored in a field named after the property with a
     * $delegate suffix. Reading that Lazy's value gives the same view model instance the screen
     * uses.
     */
    private fun MaterialListScreen.viewModel(): MaterialListViewModel =
        MaterialListScreen::class.java.getDeclaredField("viewModel\$delegate").let {
            it.isAccessible = true
            (it.get(this) as Lazy<*>).value as MaterialListViewModel
        }

    @Test
    fun listsSearchesAndFiltersTheTasksModule() {
        val modules = openTeamAs("dan")
        // Module 105 with the single content type "task" matches the Tasks module that
        // GetModuleListUseCaseTest expects. open returns a general screen, hence the cast.
        val screen = modules.open(MyTeamAndroidRouter.toMaterialListScreen(105, listOf("task"), 11, "Tasks", true)) as MaterialListScreen
        idle()
        assertEquals(listOf("Shelf check", "Weekly report"), screen.names())
        val list = screen.root.findViewById<RecyclerView>(R.id.list)
        // The list is a ConcatAdapter of exactly two child adapters, so adapter positions count
        // across both of them.
        assertEquals(2, (list.adapter as ConcatAdapter).adapters.size)
        val filterButton = screen.root.findViewById<ElberexToolbar>(R.id.toolbar).menu.findItem(R.id.filter)
        assertTrue(filterButton.isVisible)

        // search narrows the list by name: "week" leaves one of the two items.
        screen.search("week")
        idle()
        assertEquals(listOf("Weekly report"), screen.names())
        // The two-letter query is expected to list both items again.
        screen.search("we")
        idle()
        assertEquals(2, screen.names().size)

        // the filter's category picker: "Reports" chosen, back, Apply; the server applies the saved filter
        filterButton.actionView!!.performClick()
        idle()
        // The filter click pushes a FilterScreen on top. The material list screen object stays
        // valid for the checks after the filter is applied.
        val filter = modules.currentScreen as FilterScreen
        tap(filter.view.root, "Categories")
        val picker = modules.currentScreen as FilterSelectCategoryScreen
        tap(picker.root, "Reports")
        // Going back from the picker returns to the filter screen with the chosen category kept;
        // onDoneClick then applies it and the list reloads.
        picker.navigate(Navigation.Back())
        idle()
        filter.presenter.onDoneClick()
        idle()
        assertEquals(listOf("Weekly report"), screen.names())

        // Position 1 is the second row across both child adapters. Tapping it opens the status
        // list, whose arguments carry content id 82 of the remaining item.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertEquals(82, ((modules.currentScreen as MaterialStatusListScreen).arguments as MaterialStatusListScreen.Arguments).contentId)
    }
}
