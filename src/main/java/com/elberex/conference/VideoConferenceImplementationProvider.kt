/*
 * Chooses the Browser constant as this build's conference service, so every meeting the app joins
 * or starts opens in a browser.
 */
package com.elberex.conference

import com.elberex.conference_api.VideoConference
import com.elberex.conference_api.VideoConferenceProvider

/**
 * Stand-in for the build's video conference SDK, which is not part of this app: conferences open
 * in the browser.
 */
class VideoConferenceImplementationProvider : VideoConferenceProvider {
    override val videoConference: VideoConference = VideoConference.Browser
}
