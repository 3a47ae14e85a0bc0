/*
 * Robolectric tests take evaluation test 201, "Safety basics", the way a user does and check where
 * each path ends. The first test goes from the drawer through three questions to the results grid,
 * then checks the stored turn, score, checking flag and the test's new flag. The second test sets
 * a 60-second limit in the server's store, syncs it in, and lets the looper clock run past the
 * limit. The last two tests follow a deep link: on a fresh launch it waits for the module to sync,
 * and for a test with no turns left it lands on the results.
 */
package com.elberex.attestation.screens.tests.process

import android.widget.EditText
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.elberex.TestApp
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.attestation.syncing
import com.elberex.core.app.BaseApp
import com.elberex.core.services.synchronization.EmptyUpdateListener
import com.elberex.stubserver.int
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.elberex.attestation.EVALUATIONS_MODULE_ID
import com.elberex.attestation.R
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.instance
import com.elberex.attestation.openModule
import com.elberex.attestation.openFromDrawer
import com.elberex.attestation.screens.list.AttestationListScreen
import com.elberex.attestation.screens.tests.grid_answers.TestAnswersGridScreen
import com.elberex.attestation.tap
import com.elberex.core.app.LauncherIntent
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.startActivities
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.tasks.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** AT1: taking a test from the evaluations module's list, to its results. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, qualifiers = "w360dp-h1600dp")
class AttestationAndroidViewTest {

    @Test
    fun takesATestToItsResults() {
        val modules = openFromDrawer("Evaluations")
        val list = (modules.currentScreen as AttestationListScreen).view
        // S3: the title its presenter gives stays in the app bar
        assertEquals("Evaluations", (list.activity as AppCompatActivity).supportActionBar!!.title)
        tap(list.root, "Safety basics")
        val root = (modules.currentScreen as AttestationScreen).view.root
        assertTrue(texts(root).containsAll(listOf("Safety basics", "1 / 3", "Where is the fire exit plan?")))
        // one wrong answer, one right, an open one
        tap(root, "In the kitchen")
        tap(root, "Next")
        tap(root, "A helmet")
        tap(root, "Gloves")
        tap(root, "Next")
        // The open question has no options to tap, so its answer is typed straight into the
        // comment field before Finish.
        root.findViewById<EditText>(R.id.comment).setText("I leave by the nearest exit")
        tap(root, "Finish")

        val grid = modules.currentScreen as TestAnswersGridScreen
        assertTrue(texts(grid.view.root).containsAll(listOf("Wrong", "Correct", "Answer given", "Try again")))
        val statistic = instance<TestStatisticProvider>().getObject(201)
        // One turn has been used and scored 2 points: the first answer was wrong, the second
        // right, and the open answer is still unscored, which is why `isChecking` is set.
        assertEquals(1, statistic.currentTurn)
        assertEquals(2, statistic.lastUserScores)
        assertTrue(statistic.isChecking)
        // Taking the test clears its new mark.
        assertFalse(instance<TestProvider>().getObject(201).isNew)
    }

    @Test
    fun theTimeLimitEndsTheAttempt() {
        val modules = openModule(EVALUATIONS_MODULE_ID)
        val store = (BaseApp.getApplication() as TestApp).server.store
        // The limit and the test's updated_at are both changed in the server store, and the sync
        // below brings the new limit onto the device before the test opens.
        store.list("evaluation_tests").first { it.int("id") == 201 }.getAsJsonObject("settings").addProperty("time_limit", 60)
        store.list("evaluation_tests").first { it.int("id") == 201 }.addProperty("updated_at", 1712900000)
        syncing { instance<AttestationSynchronizationService>().sync(EmptyUpdateListener()) }
        tap((modules.currentScreen as AttestationListScreen).view.root, "Safety basics")
        val root = (modules.currentScreen as AttestationScreen).view.root
        // With a 60-second limit the timer shown next to "1 / 3" has already dropped below a
        // minute, so only the "00:5" prefix is checked.
        assertTrue(texts(root).any { it.startsWith("1 / 3  00:5") })
        tap(root, "By the main entrance")
        // Moving the main looper's clock forward 60 seconds runs out the limit after only one
        // question has been answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        idle()
        assertTrue(modules.currentScreen is TestAnswersGridScreen)
        // An attempt ended by the timer still counts as a used turn.
        assertEquals(1, instance<TestStatisticProvider>().getObject(201).currentTurn)
    }

    @Test
    fun aLinkOnAFreshStartShowsTheTestOnceTheModuleIsSynced() {
        logIn()
        // A launch with a null link, before the deep link is forwarded.
        startActivities(LauncherIntent(null))
        val modules = instance<ModuleManager>()
        modules.forward("elberex://app/evaluations/$EVALUATIONS_MODULE_ID/test/201")
        // Three idle rounds let the module sync and the navigation queued behind it finish before
        // the screen is read.
        repeat(3) { idle() }
        assertTrue(texts((modules.currentScreen as AttestationScreen).view.root).contains("Where is the fire exit plan?"))
    }

    @Test
    fun aTestWithNoTurnsLeftShowsItsResults() {
        val modules = openModule(EVALUATIONS_MODULE_ID)
        // Storing turn 2 for test 202 uses up its turns, so the link below opens the results grid
        // instead of the test.
        instance<TestStatisticProvider>().run { addObject(getOrCreate(202).apply { currentTurn = 2 }) }
        modules.forward("elberex://app/evaluations/$EVALUATIONS_MODULE_ID/test/202")
        idle()
        assertTrue(modules.currentScreen is TestAnswersGridScreen)
    }
}
