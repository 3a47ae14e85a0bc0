/*
 * Consulted by FileDownloader only for a file that already exists; returning false lets the queue
 * download it again.
 */
package com.elberex.downloadable.download

import com.elberex.downloadable.Downloadable
import java.io.File

/** Decides whether a file downloaded before is still current or must be downloaded again. */
interface DownloadLifecycleController {
    fun isActual(downloadable: Downloadable, file: File): Boolean

    /** A downloaded file never goes out of date. */
    class AlwaysActual : DownloadLifecycleController {
        override fun isActual(downloadable: Downloadable, file: File): Boolean = true
    }
}
