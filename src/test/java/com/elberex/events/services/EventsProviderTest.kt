/*
 * Loads three events into the local events store after logging in. The tests then check filtering
 * by attendance and format, separate counts for dated events and undated plans, and the new
 * counts. They also check that a scoped replace swaps only the dated events.
 */
package com.elberex.events.services

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.services.events.EventDto
import com.elberex.logIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** E5: the local events store: filters by attendance and format, events against plans, new counts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class EventsProviderTest {
    private lateinit var provider: EventsProvider

    /**
     * Undated events (withoutDate == 1) get startDate 0; every dated one shares a single fixed
     * timestamp.
     */
    private fun event(id: Int, visitType: Int, type: Int, withoutDate: Int, isNew: Int) = EventDto().apply {
        this.id = id
        this.visitType = visitType
        this.type = type
        this.withoutDate = withoutDate
        this.startDate = if (withoutDate == 1) 0 else 1_700_000_000L
        this.isNew = isNew
    }

    @Before
    fun setUp() {
        logIn()
        provider = BaseApp.getApplication().assembly.getInstance(EventsProvider::class.java)
        // Event 1 is visitType 1, type 1, dated and new. Event 2 is visitType 2, type 2, dated and
        // not new. Event 3 is visitType 2, type 3, undated and new.
        provider.set(listOf(event(1, 1, 1, 0, 1), event(2, 2, 2, 0, 0), event(3, 2, 3, 1, 1)))
    }

    @Test
    fun filtersByAttendanceAndFormat() {
        assertEquals(listOf(1, 2, 3), provider.getList(null)!!.map { it.id })
        // compulsory (1), offline (4)
        assertEquals(listOf(1), provider.getList(listOf(1, 4))!!.map { it.id })
        // optional only (no 1): online (3) or Zoom (5)
        assertEquals(listOf(2, 3), provider.getList(listOf(3, 5))!!.map { it.id })
    }

    @Test
    fun countsEventsPlansAndNewOnes() {
        // Two dated events (1 and 2) and one undated plan (3). The new event is 1 and the new plan
        // is 3. Clearing event 1's flag brings the new-events count to 0.
        assertEquals(2, provider.eventsCount)
        assertEquals(1, provider.plansCount)
        assertEquals(1, provider.countNewEvents())
        assertEquals(1, provider.countNewPlans())
        provider.dropIsNew(1)
        assertEquals(0, provider.countNewEvents())
    }

    @Test
    fun replacesOnlyTheEventsOfAScope() {
        // After the "my_events" replace the list is 3 and 4: dated events 1 and 2 give way to 4
        // while plan 3 stays.
        provider.setEvents(listOf(event(4, 1, 1, 0, 0)), "my_events", null)
        assertEquals(listOf(3, 4), provider.getList(null)!!.map { it.id })
    }
}
