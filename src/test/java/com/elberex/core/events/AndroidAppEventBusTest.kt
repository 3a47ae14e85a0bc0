/*
 * Exercises AndroidAppEventBus with one listener that records every event it gets. A direct fire
 * reaches listeners at once, and removal is by listener class. A Logout that comes right after
 * another Logout is dropped until a different event comes between them. fireEventOnUiThread
 * delivers only when the main looper runs.
 */
package com.elberex.core.events

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** C1: the app event bus. */
@RunWith(RobolectricTestRunner::class)
class AndroidAppEventBusTest {
    private val bus = AndroidAppEventBus(RuntimeEnvironment.getApplication())
    private val events = mutableListOf<AppEvent>()
    private val listener = AppEventListener { events += it }

    @Test
    fun deliversToListenersUntilRemoved() {
        bus.addListener(listener)
        bus.fireEvent(CoreEvents.UpdateDrawer())
        // Removes every listener of the lambda's class; here that is only the one that was added.
        bus.removeListenersByClass(listener.javaClass)
        bus.fireEvent(CoreEvents.UpdateDrawer())
        assertEquals(1, events.size)
    }

    @Test
    fun swallowsARepeatedSwitchableEvent() {
        bus.addListener(listener)
        bus.fireEvent(CoreEvents.Logout(true))
        // This Logout comes right after another and is dropped. After Login, the next Logout is
        // delivered again.
        bus.fireEvent(CoreEvents.Logout())
        bus.fireEvent(CoreEvents.Login())
        bus.fireEvent(CoreEvents.Logout())
        assertEquals(listOf("Logout", "Login", "Logout"), events.map { it.javaClass.simpleName })
    }

    @Test
    fun firesOnTheUiThreadLater() {
        bus.addListener(listener)
        bus.fireEventOnUiThread(CoreEvents.ProfileChanged())
        // Nothing arrives until the queued task runs on the main looper.
        assertEquals(0, events.size)
        ShadowLooper.idleMainLooper()
        assertEquals(1, events.size)
    }
}
