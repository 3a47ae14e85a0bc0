/*
 * Checks what LearningProgramsAnalyitcService emits by reading Robolectric's ShadowLog. Events are
 * logged under the Analytics tag and load-time metrics under Performance, so each test asserts on
 * message strings. The last test drives real screens and presenter calls, then keeps only the
 * events with the lj_ prefix.
 */
package com.elberex.learningprograms.services

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.services.repository.Source
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.learningRouter
import com.elberex.learningprograms.openLearningModule
import com.elberex.learningprograms.screens.details.LearningProgramDetailsScreen
import com.elberex.learningprograms.screens.learning_items_list.LearningItemsListScreen
import com.elberex.learningprograms.screens.learning_items_list.learning_items_more.LearningItemsMoreScreen
import com.elberex.learningprograms.tap
import com.elberex.tasks.currentScreen
import com.elberex.tasks.texts
import com.elberex.profile.idle as idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** L20: learning programs' analytics: content start events with their attributes, load-time metrics, the actions' events. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LearningProgramsAnalyitcServiceTest {

    /**
     * Resolved once per test, since JUnit builds a new instance for each test method.
     */
    private val service = BaseApp.getApplication().assembly.getInstance(LearningProgramsAnalyitcService::class.java)

    @Test
    fun videoOpenedInATrackSendsTheContentStartAndTheTrackEvent() {
        // A track context, given as AnalyticData pairs of program and track ids and names.
        val data = LearningProgramsAnalyitcService.AnalyticData(
            LearningProgramsAnalyitcService.PROGRAM_ID to 3,
            LearningProgramsAnalyitcService.PROGRAM_NAME to "Negotiation basics",
            LearningProgramsAnalyitcService.TRACK_ID to 10,
            LearningProgramsAnalyitcService.TRACK_NAME to "Sales",
        )
        service.sendVideoStartLearnEvent(42, "Intro", data)
        // Two events in order: the content start, with ids in brackets before the names, then the
        // track's open event. takeLast(2) ignores anything logged earlier.
        assertEquals(
            listOf(
                "started_learning_content content_name=[42] Intro, parent_object_name=[3] Negotiation basics, " +
                    "content_type=lj_video, trajectory_name=[10] Sales",
                "lm_trajectory_lj_video_open_btn",
            ),
            ShadowLog.getLogsForTag("Analytics").map { it.msg }.takeLast(2)
        )
    }

    @Test
    fun videoOutsideATrackSendsOnlyTheContentStart() {
        // Without data, the parent and trajectory attributes are empty after their equals signs
        // and no track event follows. The whole log is compared, so nothing else may be logged.
        service.sendVideoStartLearnEvent(42, "Intro", null)
        assertEquals(
            listOf("started_learning_content content_name=[42] Intro, parent_object_name=, content_type=lj_video, trajectory_name="),
            ShadowLog.getLogsForTag("Analytics").map { it.msg }
        )
    }

    @Test
    fun firstLoadMetricIsRecordedWithItsSourceOnceStarted() {
        // Stopping a metric that was never started logs nothing.
        service.stopFirstLoadScreenEvent("LearningItemsListScreen", Source.NETWORK)
        assertTrue(ShadowLog.getLogsForTag("Performance").isEmpty())

        // A start then a stop for the same screen name logs one line with the name, the elapsed
        // milliseconds and the source in lower case.
        service.startFirstLoadScreenEvent("LearningItemsListScreen")
        service.stopFirstLoadScreenEvent("LearningItemsListScreen", Source.NETWORK)
        val logged = ShadowLog.getLogsForTag("Performance").single().msg
        assertTrue(logged, Regex("LearningItemsListScreen_first_load \\d+ms first_load=network").matches(logged))
    }

    @Test
    fun theCatalogueAndProgramActionsSendTheirEvents() {
        // The taps, the navigation and the two presenter calls must yield the six lj_ events in
        // exactly the listed order. The second tap on the same tag is what produces the cancel
        // event.
        val modules = openLearningModule()
        tap((modules.currentScreen as LearningItemsListScreen).root, "Onboarding")
        val more = modules.currentScreen as LearningItemsMoreScreen
        tap(more.root, "Basics")
        tap(more.root, "Basics")
        modules.learningRouter.navigate(LearningProgramsRouter.toProgramScreen(1))
        val screen = modules.currentScreen as LearningProgramDetailsScreen
        // Waits until the program's content has loaded before calling the presenter.
        idleUntil { "Welcome to the company" in texts(screen.view.root) }
        val program = screen.presenter
        // A component carrying the string "delete" is passed to the click handler, which produces
        // lj_delete_btn.
        program.onComponentClick(ComponentData { +TypeStringComponent("delete") })
        program.showAllDescription()
        assertEquals(
            listOf("lj_menu_btn", "lj_view_more_btn", "lj_tag_btn", "lj_tag_cancel_btn", "lj_delete_btn", "lj_description_btn"),
            ShadowLog.getLogsForTag("Analytics").map { it.msg }.filter { it.startsWith("lj_") }
        )
    }
}
