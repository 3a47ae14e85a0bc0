package com.elberex.core.events

/**
 * Something that happened in the app, sent to every [AppEventListener] by the [AppEventBus].
 */
open class AppEvent
