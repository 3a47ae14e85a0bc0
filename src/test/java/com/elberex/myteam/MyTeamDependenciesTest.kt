/*
 * Checks, after opening my team as dan, that the assembly can build four of the module's view
 * models, and that the filter use cases keep a FilterModel per name. A filter saved under one name
 * is read back equal through GetFilterUseCase. A name with nothing saved reads as FilterModel().
 */
package com.elberex.myteam

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.myteam.data.models.FilterModel
import com.elberex.myteam.screens.employees_tab.check_required.CheckRequiredListViewModel
import com.elberex.myteam.screens.materials_tab.material_list.MaterialListViewModel
import com.elberex.myteam.screens.materials_tab.task_details.TaskDetailViewModel
import com.elberex.myteam.screens.materials_tab.track_details.TrackDetailsViewModel
import com.elberex.myteam.usecase.GetFilterUseCase
import com.elberex.myteam.usecase.SetFilterUseCase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** M1: the module's factories are in the assembly; a filter set under a name is read back under it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MyTeamDependenciesTest {

    @Test
    fun buildsTheViewModelsAndKeepsFiltersByName() {
        openTeamAs("dan")
        val assembly = BaseApp.getApplication().assembly
        // Each class is requested from the assembly, and a null result fails the test.
        listOf(TaskDetailViewModel::class.java, CheckRequiredListViewModel::class.java, MaterialListViewModel::class.java, TrackDetailsViewModel::class.java)
            .forEach { assertNotNull(assembly.getInstance(it)) }

        val filter = FilterModel(countDays = 30, categoryIds = listOf(1))
        // The name passed with the filter is the key it is saved under, and runBlocking waits
        // until the save completes.
        runBlocking { assembly.getInstance(SetFilterUseCase::class.java).execute(SetFilterUseCase.Arguments("team_materials_tasks", filter)) }
        val get = assembly.getInstance(GetFilterUseCase::class.java)
        assertEquals(filter, runBlocking { get.execute("team_materials_tasks") })
        // team_materials_events was never set, so it reads as a default FilterModel.
        assertEquals(FilterModel(), runBlocking { get.execute("team_materials_events") })
    }
}
