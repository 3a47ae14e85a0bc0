/*
 * Checks the group filter of my team: the flattened group tree on the filter screen, the team list
 * after a group is applied, and the paging of the hierarchy request. The first two tests open the
 * filter for 11 with nothing chosen and read the rows from the view model's Success state. The
 * third test puts a java.lang.reflect.Proxy of MyTeamApiService into the assembly. The proxy
 * answers getHierarchy itself and passes every other call to the real service, recording which
 * pages BuildGroupTreeHelper asks for.
 */
package com.elberex.myteam.screens.employees_filter.filters_repositories.helpers

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.open
import com.elberex.myteam.openTeamAs
import com.elberex.myteam.screens.employees.EmployeesInteractor
import com.elberex.myteam.screens.employees.EmployeesScreen
import com.elberex.myteam.screens.employees_filter.EmployeesFilterScreen
import com.elberex.myteam.screens.employees_filter.EmployeesFilterViewModel
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.filter.HierarchyDto
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.myteam.R
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

/** M3: the team's group filter tree, and the team list filtered by the chosen groups. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class BuildGroupTreeHelperTest {

    @Test
    fun filtersTheTeamByAGroupOfTheTree() {
        val modules = openTeamAs("dan")
        val filter = modules.open(MyTeamAndroidRouter.toEmployeesFilterScreen(11, emptyList())) as EmployeesFilterScreen
        // The cast fails unless the state is already Success when it is read, right after opening.
        val rows = (filter.viewModel.state.value as EmployeesFilterViewModel.Result.Success).rows
        // The rows are compared in the order the screen lists them.
        assertEquals(listOf("Region", "North", "Oslo", "Department"), rows.map { it.title })

        // Region is toggled and apply is clicked, which returns to the team list filtered by that
        // group. Only Eve Hill stays there.
        filter.viewModel.toggle(rows.first { it.title == "Region" })
        filter.root.findViewById<android.view.View>(R.id.apply).performClick()
        idle()
        val team = modules.currentScreen as EmployeesScreen
        val employees = (team.view.recyclerView.adapter as com.elberex.myteam.screens.employees.adapters.MyTeamGroupListComponentAdapter).items
            .first { it.get<com.elberex.core.data.IdComponent>()?.id == EmployeesInteractor.EMPLOYEES_ROW }
        assertEquals(listOf("Eve Hill"), employees.get<ListComponent>()!!.items.map { it.get<TitleComponent>()?.title })
        // the filter button shows its badge picture while groups are chosen
        val filterButton = (team.view.context as android.app.Activity).window.decorView.findViewById<android.widget.TextView>(R.id.action_filter)
        // The badge counts as shown when any of the four compound drawables is non-null.
        assertTrue(filterButton.compoundDrawables.any { it != null })
    }

    /** A group with members and subgroups has one "users of" row. */
    @Test
    fun listsTheUsersOfAGroupOnce() {
        // User 13 is changed in the server store before the module opens, so the tree is built
        // from the changed data.
        val gus = (BaseApp.getApplication() as TestApp).server.store.user(13)!!
        gus.getAsJsonArray("groups")[0].asJsonObject.addProperty("id", 21)
        val filter = openTeamAs("dan").open(MyTeamAndroidRouter.toEmployeesFilterScreen(11, emptyList())) as EmployeesFilterScreen
        val rows = (filter.viewModel.state.value as EmployeesFilterViewModel.Result.Success).rows
        // With the group id changed to 21, one users-of row for North appears ahead of North, and
        // Department drops out.
        assertEquals(listOf("Region", "Users of the group North", "North", "Oslo"), rows.map { it.title })
    }

    @Test
    fun asksForEachPageOfTheHierarchy() {
        openTeamAs("dan")
        val pages = mutableListOf<Int>()
        val real = BaseApp.getApplication().assembly.getInstance(MyTeamApiService::class.java)
        val paged = Proxy.newProxyInstance(MyTeamApiService::class.java.classLoader, arrayOf(MyTeamApiService::class.java)) { _, method, args ->
            if (method.name == "getHierarchy") {
                // The third argument of each getHierarchy call is recorded in call order.
                pages += args[2] as Int
                BaseElberexBean<HierarchyDto, Any>().apply {
                    // Every answer holds no groups and a Pagination of 3, so the calls made depend
                    // only on the helper's paging.
                    success = HierarchyDto(emptyList(), null, HierarchyDto.Meta(HierarchyDto.Pagination(3)))
                }
            } else method.invoke(real, *args)
        } as MyTeamApiService
        // The proxy is provided through a dependency container added before the helper is built.
        BaseApp.getApplication().assembly.addDependencyContainer(object : DependencyContainer {
            @Provides
            fun api(): MyTeamApiService = paged
        })
        runBlocking { BuildGroupTreeHelper(0, 11).build() }
        // Three calls are expected, with 0, 2 and 3 as their third argument, in that order.
        assertEquals(listOf(0, 2, 3), pages)
    }
}
