/*
 * Gives the rest of the app the single conference service that this build uses.
 */
package com.elberex.conference_api

/**
 * The video conference service of this build.
 */
interface VideoConferenceProvider {
    val videoConference: VideoConference
}
