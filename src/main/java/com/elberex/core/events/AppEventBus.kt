/*
 * Declares how AppEvents reach the registered listeners, either directly or deferred to the main
 * thread, and how listeners join or leave the bus.
 */
package com.elberex.core.events

/**
 * The app's event bus.
 */
interface AppEventBus {
    fun fireEvent(event: AppEvent)

    /** Delivers the event later, on the main thread. */
    fun fireEventOnUiThread(event: AppEvent)

    fun addListener(listener: AppEventListener)

    fun removeListener(listener: AppEventListener)

    /** Removes the listeners whose class is exactly [clazz]. */
    fun removeListenersByClass(clazz: Class<*>?)

    fun removeAllListener()
}
