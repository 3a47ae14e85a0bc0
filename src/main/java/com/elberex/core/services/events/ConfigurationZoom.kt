package com.elberex.core.services.events

/**
 * How the user joins an event's Zoom meeting: the meeting [url], whether the user hosts it
 * ([isHost] 1) and the values the conference SDK needs.
 */
class ConfigurationZoom(
    val url: String? = null,
    val isHost: Int = 0,
    val meetingId: String? = null,
    val password: String? = null,
    val userName: String? = null,
    val userId: String? = null,
    val userToken: String? = null,
    val zoomAccessToken: String? = null
)
