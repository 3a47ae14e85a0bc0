package com.elberex.events

/** The events module's configured settings: the keys of the video conference SDK app. */
class EventModuleSettings(val key: String? = null, val secret: String? = null)
