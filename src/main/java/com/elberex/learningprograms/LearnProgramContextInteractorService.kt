/*
 * Serves the learning programs screens with one shared DownloadServiceBinder. It queues, pauses
 * and deletes program packages and queries their status and progress, and it also checks free
 * storage and connectivity. The binder is fetched lazily on first access, and at that moment an
 * internal listener subscribes to it. That listener forwards callbacks to the single
 * progressListener, so only one outside listener receives events at a time. Quality selection and
 * getMaterialUrl combine queue lookups with status checks to swap a material's remote url for its
 * unpacked local copy once the package is downloaded.
 */
package com.elberex.learningprograms

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.app.BaseApp
import com.elberex.core.providers.FileDownloadStateProvider
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.downloadable.DownloadServiceBinder
import com.elberex.downloadable.DownloadStatus
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.ProgressListener
import com.elberex.screens.android.module.interactor.ContextInteractorService
import javax.inject.Inject

class LearnProgramContextInteractorService @Inject constructor(context: Context) :
    ContextInteractorService(context) {

    private val networkStateProvider = BaseApp.application.assembly
        .getInstance(NetworkStateProvider::class.java)

    private val fileDownloadStateProvider = BaseApp.application.assembly
        .getInstance(FileDownloadStateProvider::class.java)

    /**
     * Backing cache for the binder getter; it stays null until something first reads binder.
     */
    private var internalBinder: DownloadServiceBinder? = null

    /**
     * The listener reads progressListener at callback time, so replacing that field redirects
     * later events. onQueued is dropped, and errors print their stack trace before being
     * forwarded.
     */
    private val listener = object : ProgressListener {
        override fun onQueued(downloadable: Downloadable) = Unit

        override fun onStart(downloadable: Downloadable) {
            progressListener?.onStart(downloadable)
        }

        override fun onComplete(downloadable: Downloadable) {
            progressListener?.onComplete(downloadable)
        }

        override fun onStop(downloadable: Downloadable) {
            progressListener?.onStop(downloadable)
        }

        override fun onProgress(downloadable: Downloadable, progress: Int) {
            progressListener?.onProgress(downloadable, progress)
        }

        override fun onRemove(downloadable: Downloadable) {
            progressListener?.onRemove(downloadable)
        }

        override fun onError(downloadable: Downloadable, throwable: Throwable?) {
            throwable?.printStackTrace()
            progressListener?.onError(downloadable, throwable)
        }
    }
    /**
     * Holds at most one outside listener; registering a new one replaces the previous one.
     */
    var progressListener: ProgressListener? = null

    fun isLoaded(downloadable: Downloadable) = this.binder.isDownloaded(downloadable)

    fun registerDownloadProgressListener(listener: ProgressListener) {
        progressListener = listener
    }

    fun unregisterDownloadProgressListener(listener: ProgressListener) {
        progressListener = null
    }

    fun getDownloadStatus(sdDownloadable: Downloadable): DownloadStatus {
        return binder.getStatus(sdDownloadable)
    }

    fun getActualProgressForDownloadable(downloadable: Downloadable): Int {
        return binder.getActualProgress(downloadable)
    }

    fun cancelDownload(downloadable: Downloadable) {
        binder.pause()
    }

    fun removeLearningProgram(downloadable: Downloadable) {
        binder.delete(downloadable)
    }

    /**
     * Free bytes are the block size times the available blocks on the data partition. For example,
     * 4096-byte blocks × 1,000 free blocks = 4,096,000 bytes. Because the comparison is strict, a
     * size of exactly 4,096,000 returns false.
     */
    fun hasFreeSpace(size: Long): Boolean {
        val stat = StatFs(Environment.getDataDirectory().path)
        val bytesAvailable = stat.blockSizeLong * stat.availableBlocksLong

        return bytesAvailable > size
    }

    fun downloadLearnPrograms(downloadable: Downloadable) {
        // Reading binder through the getter subscribes the forwarding listener before the item is
        // queued, so its first callbacks are not missed.
        val binder = this.binder
        binder.addDownloadable(downloadable)
    }

    fun removeDownloadableFromQueue(downloadable: Downloadable?) {
        // A null argument does nothing. Otherwise the instance held in the queue, matched by id
        // and type, is passed to delete rather than the argument itself.
        downloadable?.let {
            binder.run {
                delete(getDownloadableFromQueue(it.id, it.type))
            }
        }
    }

    fun isOnline() = networkStateProvider.isConnected()

    fun getDownloadableFromQueue(id: Int, key: String): Downloadable? {
        return binder.getDownloadableFromQueue(id, key)
    }

    /**
     * The queued entry's quality wins when that entry equals the argument and carries a quality.
     * Otherwise the first quality, in listed order, whose variant is downloaded, downloading or
     * paused is chosen, with "sd" as the fallback. For example, with qualities [hd, sd] and hd
     * PAUSED, the result is "hd".
     */
    fun getDownloadedQuality(downloadable: QualityDownloadable): String {
        val queuedDownloadable = getDownloadableFromQueue(downloadable.id, downloadable.type)
        if (queuedDownloadable == downloadable && queuedDownloadable is QualityDownloadable) return queuedDownloadable.quality

        return downloadable.qualities.firstOrNull { quality ->
            when (getDownloadStatus(downloadable.getForQuality(quality))) {
                DownloadStatus.DOWNLOADED, DownloadStatus.DOWNLOADING, DownloadStatus.PAUSED -> true
                else -> false
            }
        } ?: "sd"
    }

    /**
     * Where a material's file at [url] is on the device once [downloadable], its program's package,
     * is downloaded (the package is unpacked beside it, each file at its url's path); else [url].
     */
    fun getMaterialUrl(downloadable: QualityDownloadable?, url: String): String {
        // A null downloadable yields a null pack, which leads to the unchanged url on the next
        // check.
        val pack = downloadable?.getForQuality(getDownloadedQuality(downloadable))
        val path = Uri.parse(url).path
        // The remote url is kept while the package is only downloading or paused, or when the url
        // has no path.
        if (pack == null || path.isNullOrEmpty() || getDownloadStatus(pack) != DownloadStatus.DOWNLOADED) return url
        // The local zip path minus ".zip" is joined with the url's path. For example,
        // ".../pack.zip" and "/m/1.html" give ".../pack/m/1.html".
        return fileDownloadStateProvider.getLocalFile(ApiFile(pack.url, 0)).removeSuffix(".zip") + path
    }

    // Lazily obtains the binder and subscribes the forwarding listener once
    private val binder: DownloadServiceBinder
        get() {
            if (internalBinder == null) {
                internalBinder = BaseApp.application.assembly.getInstance(
                    DownloadServiceBinder::class.java
                )
                internalBinder?.addProgressListener(listener)
            }

            return internalBinder!!
        }

    fun downloadImmediately(it: Downloadable) {
        binder.downloadImmediately(it)
    }
}
