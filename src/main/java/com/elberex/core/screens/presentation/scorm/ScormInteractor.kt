/*
 * Maps a content URL to a SCORM player URI, either from the location the base interactor resolves
 * or straight from the remote URL, depending on download status.
 */
package com.elberex.core.screens.presentation.scorm

import com.elberex.core.app.BaseApp
import com.elberex.core.screens.presentation.PresentationInteractor

class ScormInteractor : PresentationInteractor() {

    private val scormPlayer: ScormPlayer = BaseApp.getApplication().assembly.getInstance(ScormPlayer::class.java)

    override suspend fun getContentUri(url: String): String? {
        val contentUrl = super.getContentUri(url)
        return if (contentUrl != null) {
            scormPlayer.getScormUri(contentUrl)
        } else {
            null
        }
    }

    suspend fun getContentUri(url: String, downloadStatus: String?): String? {
        // Only the status "download" goes through the base lookup. Any other value, null included,
        // drops the extension, so a/course.zip becomes a/course.
        return if (downloadStatus == "download") {
            getContentUri(url)
        } else {
            scormPlayer.getScormUri(url.substringBeforeLast("."))
        }
    }
}
