/*
 * Delivers app events to registered listeners. Every add, remove and fire runs under one lock on
 * the class object, so the lock is shared by all instances. Before any listener sees an event, the
 * SwitchableEventsManager gets a chance at it. Only when handleIfSwitchable returns false is each
 * listener called in turn, on the calling thread. fireEventOnUiThread posts the same fire call to
 * the main looper.
 */
package com.elberex.core.events

import android.content.Context
import android.os.Handler
import java.util.concurrent.CopyOnWriteArraySet
import javax.inject.Inject

open class AndroidAppEventBus @Inject constructor(private val context: Context) : AppEventBus {
    private val eventListeners: MutableSet<AppEventListener> = CopyOnWriteArraySet()
    private val manager = SwitchableEventsManager()

    override fun fireEvent(event: AppEvent) {
        synchronized(AndroidAppEventBus::class.java) {
            if (!manager.handleIfSwitchable(event)) {
                for (l in eventListeners) {
                    l.onEvent(event)
                }
            }
        }
    }

    override fun fireEventOnUiThread(event: AppEvent) {
        Handler(context.mainLooper).post { fireEvent(event) }
    }

    override fun addListener(listener: AppEventListener) {
        synchronized(AndroidAppEventBus::class.java) { eventListeners.add(listener) }
    }

    override fun removeListener(listener: AppEventListener) {
        synchronized(AndroidAppEventBus::class.java) { eventListeners.remove(listener) }
    }

    override fun removeListenersByClass(clazz: Class<*>?) {
        synchronized(AndroidAppEventBus::class.java) {
            // Matching listeners are gathered first and then removed in one call. Only exact class
            // matches count, so subclasses stay registered, and a null class removes nothing.
            val collectionForDelete: MutableSet<AppEventListener> = CopyOnWriteArraySet()
            for (l in eventListeners) {
                if (l.javaClass == clazz) {
                    collectionForDelete.add(l)
                }
            }
            eventListeners.removeAll(collectionForDelete)
        }
    }

    override fun removeAllListener() {
        synchronized(AndroidAppEventBus::class.java) { eventListeners.clear() }
    }
}
