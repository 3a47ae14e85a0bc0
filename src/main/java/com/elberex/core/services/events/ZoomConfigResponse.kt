package com.elberex.core.services.events

/** The server's answer with an event's Zoom [configuration]. */
class ZoomConfigResponse(val configuration: ConfigurationZoom?)
