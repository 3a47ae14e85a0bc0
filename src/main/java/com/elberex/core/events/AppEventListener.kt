/*
 * The callback an AppEventBus invokes for each event it delivers.
 */
package com.elberex.core.events

fun interface AppEventListener {
    fun onEvent(event: AppEvent)
}
