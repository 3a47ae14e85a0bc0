/*
 * Lists the conference services the app can join meetings with. The parameters of the next meeting
 * are stored on the enum constant itself, so they are shared by everyone who uses that constant.
 * joinMeeting reads them when it opens the meeting.
 */
package com.elberex.conference_api

import android.content.Intent
import android.net.Uri
import com.elberex.core.app.BaseApp

/**
 * The video conference service the app joins events with.
 */
enum class VideoConference {
    Zoom,

    /** No conference SDK: conference links open in the browser. */
    Browser;

    /**
     * Enum constants are single process-wide instances, so the last setConferenceParams call wins
     * for every caller.
     */
    private var params: Map<String, String?> = emptyMap()

    /** The meeting to join or start next: "meeting_id", "password", the user's and the SDK app's keys. */
    fun setConferenceParams(params: Map<String, String?>) {
        this.params = params
    }

    /** Starts the meeting as its host; without the SDK the host opens it in the browser too. */
    fun startMeeting() = joinMeeting()

    /** Opens the meeting's page, https://zoom.us/j/<meeting_id>[?pwd=<password>], in the browser. */
    fun joinMeeting() {
        // Without a meeting_id nothing is opened.
        val meetingId = params["meeting_id"] ?: return
        val uri = Uri.parse("https://zoom.us/j/").buildUpon().appendPath(meetingId)
        // The password query parameter is added only when a password is present.
        params["password"]?.let { uri.appendQueryParameter("pwd", it) }
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        BaseApp.getApplication().startActivity(Intent(Intent.ACTION_VIEW, uri.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
