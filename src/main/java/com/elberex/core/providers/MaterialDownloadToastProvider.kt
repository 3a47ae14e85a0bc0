/*
 * Shows three fixed download messages through Notifier. Each message is anchored to the given root
 * view and uses the long duration.
 */
package com.elberex.core.providers

import android.view.View
import com.elberex.R
import com.elberex.core.services.Notifier
import javax.inject.Inject

/** The short notes about a material's download shown at the bottom of a screen. */
class MaterialDownloadToastProvider @Inject constructor() {

    fun showDownloadDeletedToast(root: View) = Notifier.notify(root, R.string.lp_download_deleted_toast, Notifier.Length.LONG)

    fun showAddedToDownloadsToast(root: View) = Notifier.notify(root, R.string.lp_added_to_downloads_toast, Notifier.Length.LONG)

    fun showAddedToDownloadsQueueToast(root: View) =
        Notifier.notify(root, R.string.lp_added_to_downloads_queue_toast, Notifier.Length.LONG)
}
