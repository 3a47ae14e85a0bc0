/*
 * Resolves the info module's download-state texts from the core string resources through the
 * injected context, reading the resource again on every call.
 */
package com.elberex.info.services

import android.content.Context
import com.elberex.core.R
import javax.inject.Inject

/** The texts of the info module's download states. */
class InfoStringProvider @Inject constructor(private val context: Context) {
    /**
     * The downloaded amount and the total size fill the string's two placeholders in that order,
     * both as strings the caller has formatted.
     */
    fun getDownloadingString(downloaded: String, size: String): String = context.getString(R.string.info_downloading_text, downloaded, size)
    fun getUpdate(): String = context.getString(R.string.info_download_update_text)
    fun getDownloadInQueueString(): String = context.getString(R.string.info_download_queue_text)
    fun getProblemNoSpace(): String = context.getString(R.string.info_download_no_space_text)
    fun getProblemWithDownload(): String = context.getString(R.string.info_download_error_text)
    fun getDownloadPausedString(): String = context.getString(R.string.info_download_paused_text)
}
