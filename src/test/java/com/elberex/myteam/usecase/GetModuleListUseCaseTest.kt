/*
 * Logs in through openTeamAs, runs the module list use case taken from the dependency assembly,
 * and compares its whole result.
 */
package com.elberex.myteam.usecase

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.myteam.data.models.MaterialModuleModel
import com.elberex.myteam.openTeamAs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** M5: the modules a manager follows, each with the content types of its materials. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class GetModuleListUseCaseTest {

    @Test
    fun listsTheReviewableModulesWithTheirContentTypes() {
        openTeamAs("dan")
        // execute is a suspend function, so runBlocking waits for it on the test thread.
        val modules = runBlocking { BaseApp.getApplication().assembly.getInstance(GetModuleListUseCase::class.java).execute(11) }
        // The lists are compared by equality, so the order, ids, titles and content types must all
        // match. A module may carry several content types, as "Learning" does.
        assertEquals(
            listOf(
                MaterialModuleModel(102, "Learning", listOf("learning_programs", "trajectory")),
                MaterialModuleModel(105, "Tasks", listOf("task")),
                MaterialModuleModel(107, "Events", listOf("events"))
            ),
            modules
        )
    }
}
