package com.elberex.core.services

import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.EntityKey
import com.elberex.downloadable.DownloadServiceBinder
import com.elberex.downloadable.DownloadStatus
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.ProgressListener
import javax.inject.Inject

/** The download service's state of entities' offline content. */
class DownloadManager @Inject constructor() {
    private val binder by lazy { BaseApp.getApplication().assembly.getInstance(DownloadServiceBinder::class.java) }

    /** The download of entity [id]: [status] "download" once downloaded, else the state in lower case. */
    class Download(val id: EntityKey, val status: String)

    /** The downloads the service knows of, among [keys]. */
    fun getDownloads(keys: List<EntityKey>): List<Download> = keys.mapNotNull { key ->
        binder.getDownloadableFromQueue(key.entityId, key.entityType)?.let {
            val status = binder.getStatus(it)
            Download(key, if (status == DownloadStatus.DOWNLOADED) "download" else status.name.lowercase())
        }
    }

    /** The last downloadable handed to the service ([download] or [downloadImmediately]); null when none is waiting. */
    var lastDownloadable: Downloadable? = null
        private set

    fun registerProgressListener(listener: ProgressListener) = binder.addProgressListener(listener)

    fun unregisterProgressListener(listener: ProgressListener) = binder.removeProgressListener(listener)

    /** Queues [downloadable] for download. */
    fun download(downloadable: Downloadable) {
        lastDownloadable = downloadable
        binder.addDownloadable(downloadable)
    }

    /** Downloads [downloadable] before the others queued. */
    fun downloadImmediately(downloadable: Downloadable) {
        lastDownloadable = downloadable
        binder.downloadImmediately(downloadable)
    }

    /** Pauses the downloads (the service runs one queue). */
    @Suppress("UNUSED_PARAMETER")
    fun pause(id: Int, type: String) = binder.pause()

    /** Stops and deletes the download of [downloadable]. */
    @Suppress("UNUSED_PARAMETER")
    fun remove(id: Int, type: String, downloadable: Downloadable) {
        binder.delete(downloadable)
        if (lastDownloadable?.id == downloadable.id && lastDownloadable?.type == downloadable.type) lastDownloadable = null
    }

    /** "download" once [downloadable] is downloaded, "error_network" when it failed, else its state in lower case ("in_queue", "downloading", ...). */
    fun getStatus(downloadable: Downloadable): String = when (val status = binder.getStatus(downloadable)) {
        DownloadStatus.DOWNLOADED -> "download"
        DownloadStatus.ERROR -> "error_network"
        else -> status.name.lowercase()
    }

    /** How far the download of [downloadable] is, in percent. */
    fun getActualProgress(downloadable: Downloadable): Int = binder.getActualProgress(downloadable)

    /** Sets the state shown for entity [id] of [type]: a finished download is no longer the last one. */
    fun updateStatus(id: Int, type: String, status: String) {
        if (status == "download" && lastDownloadable?.id == id && lastDownloadable?.type == type) lastDownloadable = null
    }
}
