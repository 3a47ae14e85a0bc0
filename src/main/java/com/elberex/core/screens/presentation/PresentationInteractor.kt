/*
 * Maps a content url to the best place to load it from, preferring an unpacked package folder,
 * then the downloaded file, and falling back to the url itself. It asks FileDownloadStateProvider,
 * taken from the app assembly, where that url's download would be stored.
 */
package com.elberex.core.screens.presentation

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.app.BaseApp
import com.elberex.core.providers.FileDownloadStateProvider
import com.elberex.screens.types.base.interactor.Interactor
import java.io.File

/** Finds where a presentation's content is: downloaded on the device or on the content host. */
open class PresentationInteractor : Interactor() {

    /**
     * Fetched from the app's assembly when the interactor is constructed.
     */
    private val fileDownloadStateProvider: FileDownloadStateProvider =
        BaseApp.getApplication().assembly.getInstance(FileDownloadStateProvider::class.java)

    /**
     * The downloaded copy of the content at [url] when it is on the device (the folder a package
     * was unpacked into, else the file), otherwise [url] itself; null when there is no url.
     */
    open suspend fun getContentUri(url: String): String? {
        // HtmlPresenter treats this null as "nothing to open" and goes back.
        if (url.isEmpty()) return null
        // getLocalFile gives the path the download would have, whether or not the download exists.
        val local = File(fileDownloadStateProvider.getLocalFile(ApiFile(url, 0)))
        // Drops the last extension, e.g. ".../course.zip" becomes ".../course"; a path with no dot
        // stays as it is.
        val unpacked = File(local.path.substringBeforeLast("."))
        return when {
            // The unpacked folder wins over the archive when both are present.
            unpacked.isDirectory -> unpacked.path
            local.isFile -> local.path
            else -> url
        }
    }
}
