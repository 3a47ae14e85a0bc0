/*
 * Opens an event's details through a deep link into events module 107 and checks the sections the
 * EventDetailsAdapter lists, then signs the test user up for event 72 and off again. Each step is
 * confirmed in the test server's participants store. setUp waits until the adapter has items, so
 * each test starts with the details loaded.
 */
package com.elberex.events.screens.details

import android.os.Looper
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import com.elberex.stubserver.EventsRoutes
import com.elberex.stubserver.int
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** E3: an event's details, opened by a link: title card and sections; sign-up and sign-off. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class EventDetailsPresenterTest {
    private lateinit var details: EventDetailsScreen

    @Before
    fun setUp() {
        logIn()
        startActivities(LauncherIntent(null))
        val moduleManager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
        // The link leads to the scheduled event 71, while sign-up and sign-off below are called
        // with 72.
        moduleManager.forward("elberex://app/events/107/scheduled/71")
        details = (moduleManager.router.currentItem as ScreenModule<*, *>).router.currentScreen as EventDetailsScreen
        waitUntil { adapter().itemCount > 0 }
    }

    /**
     * This reads the adapter afresh on every call, so waits see the current contents.
     */
    private fun adapter() = details.view.root.findViewById<androidx.recyclerview.widget.RecyclerView>(com.elberex.events.R.id.list).adapter as EventDetailsAdapter

    /** Runs the main looper until [done] (the server and the database answer on other threads). */
    private fun waitUntil(done: () -> Boolean) {
        // A deadline of 20 s of real time bounds the wait, rather than a number of rounds. Each
        // pass advances the looper by one virtual second.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(50)
        }
    }

    /**
     * Returns null when the store has no participant record for event 72 and user 7.
     */
    private fun participant() = (BaseApp.getApplication() as TestApp).server.store
        .find(EventsRoutes.PARTICIPANTS) { it.int("event_id") == 72 && it.int("user_id") == 7 }

    @Test
    fun showsTheEventsSections() {
        val adapter = adapter()
        // The sections come in a fixed order: title card, description, materials and timetable.
        val items = (0 until adapter.itemCount).map { adapter.getItem(it) }
        assertEquals("Sales kick-off", (items[0] as TitleItem).title)
        assertTrue(items[1] is DescriptionItem)
        // The first entry in the materials section is a PDF item whose first file is Agenda.pdf.
        assertEquals("Agenda.pdf", ((items[2] as MaterialsItem).items[0] as MaterialPdfItem).files[0].fileName)
        assertTrue(items[3] is TimetableItem)
    }

    @Test
    fun signsUpAndOff() {
        // Sign-up must create the participant record and sign-off must remove it; each step waits
        // for the store before asserting.
        details.getPresenter().onSignUpClick(72)
        waitUntil { participant() != null }
        assertNotNull(participant())

        details.getPresenter().onSignOffClick(72)
        waitUntil { participant() == null }
        assertNull(participant())
    }
}
