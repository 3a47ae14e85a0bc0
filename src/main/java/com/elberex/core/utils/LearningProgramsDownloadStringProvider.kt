/*
 * Supplies the labels that a DownloadProgressView shows for learning-program downloads. The
 * available, downloading and downloaded states show the byte count formatted by FileSizeUtils. The
 * queue, update, pause and error states show fixed string resources.
 */
package com.elberex.core.utils

import android.content.Context
import com.elberex.commonresources.views.DownloadProgressView
import com.elberex.core.R

class LearningProgramsDownloadStringProvider(
        private val context: Context
) : DownloadProgressView.StringProvider {

    /**
     * The size appears even before the download starts, formatted the same way as during download.
     */
    override fun getDownloadAvailable(bytes: Long): String {
        return FileSizeUtils.readableFileSizeAdvertised(bytes)
    }

    override fun getInQueueString(): String {
        return context.getString(R.string.common_download_status_queue)
    }

    override fun getDownloadingString(bytes: Long): String {
        return FileSizeUtils.readableFileSizeAdvertised(bytes)
    }

    override fun getUpdateString(): String {
        return context.getString(R.string.common_update_button)
    }

    override fun getPausedString(): String {
        return context.getString(R.string.common_downloads_on_pause_text)
    }

    /**
     * A finished download still shows its formatted size rather than a status word.
     */
    override fun getDownloadedString(bytes: Long): String {
        return FileSizeUtils.readableFileSizeAdvertised(bytes)
    }

    override fun getErrorString(): String {
        return context.getString(R.string.common_downloads_error_downloading_try_again_btn)
    }

    override fun getNoSpaceErrorString(): String {
        return context.getString(R.string.common_downloads_error_downloading_no_free_space_btn)
    }
}
