package com.elberex.conference_api

/**
 * The video conference service the app joins events with.
 */
enum class VideoConference {
    Zoom,

    /** No conference SDK: conference links open in the browser. */
    Browser
}
