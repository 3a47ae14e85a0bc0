/*
 * Robolectric tests open the competencies module, send its router straight to the answers of
 * competency test 301 at a chosen question, and read the rendered screen. setUp fills the shared
 * `modules` field before every test, and `router` is read from it each time. `open` always runs in
 * three steps: the router call, then `idle` so the queued navigation runs, then the cast of the
 * current screen. The first test checks the marks on the answer rows and that they stay read-only.
 * The second test empties the stored results so loading fails, then counts the reload taps until
 * the screen gives up.
 */
package com.elberex.attestation.screens.competencies.competencies_answers

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.TestApp
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.COMPETENCIES_MODULE_ID
import com.elberex.attestation.R
import com.elberex.attestation.data.providers.competencies.CompetenciesTestStatisticProvider
import com.elberex.attestation.instance
import com.elberex.attestation.openModule
import com.elberex.attestation.screens.list.AttestationListScreen
import com.elberex.attestation.tap
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** AT3: a competency test's answers, read only, from the question tapped on; a failed load is tried again, twice. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, qualifiers = "w360dp-h1600dp")
class CompetenciesAnswersGridPresenterTest {
    private lateinit var modules: ModuleManager

    /**
     * The router is looked up again on every access from whatever module item is current, so it is
     * valid only after setUp has opened the module; the cast throws if that item is not a
     * ScreenModule.
     */
    private val router get() = (modules.router.currentItem as ScreenModule<*, *>).router as AttestationAndroidRouter

    @Before
    fun setUp() {
        modules = openModule(COMPETENCIES_MODULE_ID, "competencies")
    }

    private fun open(position: Int): CompetenciesAnswersScreen {
        // 301 is the competency test's id, and position is a zero-based question index, so 0 opens
        // the first question and shows "1 / 2".
        router.startCompetencyAnswers(301, position)
        // The router call only queues the screen change, and the cast below would fail without
        // letting the main looper run first.
        idle()
        return modules.currentScreen as CompetenciesAnswersScreen
    }

    @Test
    fun showsTheAnswersFromTheQuestionTapped() {
        val root = open(0).view.root
        assertTrue(texts(root).containsAll(listOf("1 / 2", "A customer complains. What do you do first?", "Listen first, then act.")))
        // the user's pick (selected), and the right answer of the failed question (activated); taps change nothing
        val rows = root.findViewById<RecyclerView>(R.id.answers)
        // Each laid-out row's title text is mapped to (isSelected, isActivated); a duplicate title
        // would overwrite the earlier entry, so the checks depend on the two titles being
        // distinct.
        fun states() = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.title) }
            .associate { it.text.toString() to (it.isSelected to it.isActivated) }
        assertEquals(mapOf("Listen to the customer" to (false to true), "Call the manager" to (true to false)), states())
        // Tapping the activated right answer and comparing the whole map again shows that the tap
        // changed neither flag.
        tap(root, "Listen to the customer")
        assertEquals(mapOf("Listen to the customer" to (false to true), "Call the manager" to (true to false)), states())
        tap(root, "Next")
        assertTrue(texts(root).contains("Which channels do customers use?"))
    }

    @Test
    fun goesBackOnTheThirdReload() {
        // Test 301 is stored again with an empty results list, so its answers cannot be loaded and
        // the "some data did not load" alert appears.
        instance<CompetenciesTestStatisticProvider>().run { addObject(getObject(301).apply { results = arrayListOf() }) }
        val screen = open(0)
        assertTrue(texts(screen.view.root).contains(screen.view.context.getString(R.string.common_some_data_not_load_alert_text)))
        // The first two reloads must leave the answers screen in front, and only the third sends
        // the user back to the list.
        repeat(2) {
            screen.presenter.onReloadAnswersClick()
            idle()
            assertTrue(modules.currentScreen is CompetenciesAnswersScreen)
        }
        screen.presenter.onReloadAnswersClick()
        idle()
        assertTrue(modules.currentScreen is AttestationListScreen)
        assertFalse(modules.currentScreen is CompetenciesAnswersScreen)
    }
}
