package com.elberex.core.services

import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.EntityKey
import com.elberex.downloadable.DownloadServiceBinder
import com.elberex.downloadable.DownloadStatus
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
}
