/*
 * Robolectric tests reach competency test 301's results the way a user does: from the drawer into
 * the competencies list, then a tap on the test. `openResults` sets the shared `modules` field and
 * returns the grid screen. The first test checks the grid's exact text order and that viewing
 * records the test as no longer new. It also checks that "Try again" starts a VIEW intent for the
 * test's web page and that a question cell opens its answers. The second test swaps in an offline
 * network state before the grid opens and expects no intent at all.
 */
package com.elberex.attestation.screens.competencies.competencies_answers_grid

import android.content.Intent
import com.elberex.TestApp
import com.elberex.attestation.data.providers.competencies.CompetenciesIsNewProvider
import com.elberex.attestation.openFromDrawer
import com.elberex.attestation.instance
import com.elberex.attestation.screens.competencies.competencies_answers.CompetenciesAnswersScreen
import com.elberex.attestation.screens.list.AttestationListScreen
import com.elberex.attestation.tap
import com.elberex.core.app.BaseApp
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.feather.Provides
import com.elberex.modules.ModuleManager
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.tasks.currentScreen
import com.elberex.tasks.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** AT4: a competency test's results from the competencies module's list; "try again" opens the test on the web, online only. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, qualifiers = "w360dp-h1600dp")
class CompetenciesAnswersGridViewTest {

    private lateinit var modules: ModuleManager

    private fun openResults(): CompetenciesAnswersGridScreen {
        modules = openFromDrawer("Competencies")
        tap((modules.currentScreen as AttestationListScreen).view.root, "Customer focus")
        return modules.currentScreen as CompetenciesAnswersGridScreen
    }

    @Test
    fun showsTheResultsAndOpensAQuestion() {
        val grid = openResults()
        // Comparing whole lists pins the order of the screen's texts: title, header, then each
        // question's number, result and label, then the two buttons.
        assertEquals(listOf("Customer focus", "Questions", "1.", "Wrong", "recommendation", "2.", "Correct", "Try again", "Exit"),
            texts(grid.view.root))
        // viewed: no longer new
        assertEquals(listOf(301), instance<CompetenciesIsNewProvider>().ids)
        tap(grid.view.root, "Try again")
        // nextStartedActivity removes the intent it returns from the queue, so it is read once and
        // kept in `web`.
        val web = shadowOf(BaseApp.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https://example.com/competencies/301", web.dataString)

        // Tapping the second question's "Correct" cell opens the answers screen at that question.
        tap(grid.view.root, "Correct")
        assertTrue(modules.currentScreen is CompetenciesAnswersScreen)
    }

    @Test
    fun triesAgainOnlyOnline() {
        // The container is registered before the screen opens and supplies, through its @Provides
        // method, a NetworkStateProvider whose isConnected is always false.
        BaseApp.getApplication().assembly.addDependencyContainer(object : DependencyContainer {
            @Provides
            fun offline(): NetworkStateProvider = object : NetworkStateProvider {
                override fun isConnected() = false
            }
        })
        tap(openResults().view.root, "Try again")
        // A null next intent means the tap started no activity while offline.
        assertNull(shadowOf(BaseApp.getApplication()).nextStartedActivity)
    }
}
