/*
 * Opens the scheduled events tab of module 107 and checks its rows, which are Separator markers
 * and EventDto entries, past events first. Further tests cover the offline reload from stored
 * data, sign-up after opening an event and coming back, a search that needs at least three
 * characters, and the format filters. open() has to replace the module, wait for the home pager to
 * create its tabs, and then wait for the first tab's rows, since the data comes from other
 * threads.
 */
package com.elberex.events.screens.events

import android.net.ConnectivityManager
import android.os.Looper
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.services.events.EventDto
import com.elberex.events.screens.home.EventsHomeScreen
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import com.elberex.stubserver.EventsRoutes
import com.elberex.stubserver.int
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** E2: the scheduled events list: past then future events under separators, sign-up, search. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class EventsPresenterTest {
    private lateinit var list: EventsScreen

    @Before
    fun setUp() {
        logIn()
        startActivities(LauncherIntent(null))
        open()
    }

    /**
     * Read through a getter, so it always uses the current application's assembly.
     */
    private val moduleManager get() = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)

    private fun open() {
        moduleManager.replaceModule(107, null)
        val home = (moduleManager.router.currentItem as ScreenModule<*, *>).router.currentScreen as EventsHomeScreen
        waitUntil { home.view.pagerAdapter.items.isNotEmpty() }
        // The first pager page is the scheduled list that every test works on.
        list = home.view.pagerAdapter.items[0] as EventsScreen
        waitUntil { rows().isNotEmpty() }
    }

    /** Runs the main looper until [done] (the server and the database answer on other threads). */
    private fun waitUntil(done: () -> Boolean) {
        // Up to 100 rounds of one virtual second plus a 50 ms sleep; it returns quietly on a
        // timeout, and the assertion that follows decides.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (done()) return
            Thread.sleep(50)
        }
    }

    /**
     * Unwraps each adapter row to its payload, which is either a Separator or an EventDto.
     */
    private fun rows() = (list.view.recyclerView.adapter as com.elberex.events.screens.events.adapter.EventsAdapter<*>).data.map { it.data }

    @Test
    fun showsPastThenFutureEventsUnderSeparators() {
        // There is one past event under Separator.Past and two future ones under Separator.Future;
        // the events are compared by name.
        assertEquals(
            listOf(Separator.Past, "Sales kick-off", Separator.Future, "Negotiation workshop", "Product demo"),
            rows().map { (it as? EventDto)?.name ?: it }
        )
    }

    /** E5: offline, the list opened again shows the events stored by the last load. */
    @Test
    fun offlineTheFirstLoadShowsTheStoredEvents() {
        // Switching to module 101 first means that module 107 is opened afresh once the network is
        // gone.
        moduleManager.replaceModule(101, null)
        // With no active network the reload can't reach the server, so the three events must come
        // from what the load in setUp stored.
        shadowOf(BaseApp.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        open()
        assertEquals(3, rows().filterIsInstance<EventDto>().size)
    }

    @Test
    fun signsUpForAnEventAfterOpeningItAndComingBack() {
        // Event 73 is taken from the rows as loaded, before the user opens it.
        val demo = rows().filterIsInstance<EventDto>().first { it.id == 73 }
        val router = (BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java).router.currentItem as ScreenModule<*, *>).router
        list.getPresenter().onEventClick(demo)
        // The test waits for the details screen to replace the home, then goes back to it, so the
        // sign-up happens on a list that has been left and shown again.
        waitUntil { router.currentScreen !is EventsHomeScreen }
        router.back()
        waitUntil { router.currentScreen is EventsHomeScreen }
        // The presenter is given 4 together with the event; the wait ends when that row's
        // userStatus is no longer 0.
        list.getPresenter().onParticipateClick(4, demo)
        waitUntil { rows().filterIsInstance<EventDto>().first { it.id == 73 }.userStatus != 0 }

        val server = (BaseApp.getApplication() as TestApp).server
        val participant = server.store.find(EventsRoutes.PARTICIPANTS) { it.int("event_id") == 73 }!!
        // the demo needs its visit confirmed: under consideration, status 1 as the event holders read it
        assertEquals(1, participant.int("status"))
        // The row takes over the status that the server stored, 1.
        assertEquals(1, rows().filterIsInstance<EventDto>().first { it.id == 73 }.userStatus)
    }

    @Test
    fun searchesByNameFromThreeCharacters() {
        // "nego" has four characters, so the search runs and leaves only the matching event.
        list.getPresenter().queryChanged("nego")
        waitUntil { rows().filterIsInstance<EventDto>().size == 1 }
        assertEquals(listOf("Negotiation workshop"), rows().filterIsInstance<EventDto>().map { it.name })

        // "ne" has only two characters, so it doesn't narrow the list, and all three events come
        // back.
        list.getPresenter().queryChanged("ne")
        waitUntil { rows().filterIsInstance<EventDto>().size == 3 }
        assertEquals(3, rows().filterIsInstance<EventDto>().size)
    }

    @Test
    fun filtersByFormat() {
        // only online events (flag 2), any attendance
        list.getPresenter().onSelect(3, false)
        list.getPresenter().onSelect(4, false)
        // Applying the filters reloads the list; afterwards only event 73 is listed and the
        // presenter reports itself as filtered.
        list.getPresenter().onFilterApplied()
        waitUntil { rows().filterIsInstance<EventDto>().size == 1 }
        assertEquals(listOf(73), rows().filterIsInstance<EventDto>().map { it.id })
        assertTrue(list.getPresenter().isFiltered())
    }
}
