/*
 * Runs downloads one after another from a list of waiting items keyed by type and id, and keeps
 * each item's status and last percent in maps for the screens to read. add and downloadImmediately
 * clear the paused flag and call next, which starts the head of the queue when nothing is running.
 * Each finish, error or stop frees the slot, and next is called again.
 */
package com.elberex.downloadable

import com.elberex.core.services.ListDownloadable
import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.screens.share_screen.utils.UnzipMapper
import com.elberex.downloadable.download.DownloadLifecycleController
import com.elberex.downloadable.download.FileDownloader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import java.io.File

/**
 * The download engine behind [DownloadService]: one file at a time, in the order asked, into the
 * app's files; a package (a zip) is unpacked into the folder beside it, named as it is without
 * ".zip" (deleted with it). [pause] stops the running download and the queue until something is
 * added again. Listeners hear of every step on the main thread; call it from the main thread.
 */
class DownloadQueue(context: Context) {
    /**
     * Every file goes to filesDir, named from its url, and an existing file is never treated as
     * out of date.
     */
    private val downloader = FileDownloader(
        BaseApp.getApplication().assembly.getInstance(OkHttpClient::class.java),
        AndroidSimpleFilesDirNamingRule(context),
        DownloadLifecycleController.AlwaysActual(),
    )
    private val queue = mutableListOf<Downloadable>()
    /**
     * Keyed by (type, id); an entry stays until delete, so ERROR or PAUSED is still reported later
     * for an item that is not on the device.
     */
    private val statuses = mutableMapOf<Pair<String, Int>, DownloadStatus>()
    private val progress = mutableMapOf<Pair<String, Int>, Int>()
    private val listeners = linkedSetOf<ProgressListener>()
    private var current: Downloadable? = null
    private var subscription: Disposable? = null
    private var paused = false

    private val Downloadable.key get() = type to id

    fun addProgressListener(listener: ProgressListener) {
        listeners += listener
    }

    fun removeProgressListener(listener: ProgressListener) {
        listeners -= listener
    }

    /** Queues [downloadable] unless it is downloaded or queued already. */
    fun add(downloadable: Downloadable) {
        paused = false
        if (isDownloaded(downloadable) || all().any { it.key == downloadable.key }) {
            next()
            return
        }
        queue += downloadable
        statuses[downloadable.key] = DownloadStatus.IN_QUEUE
        listeners.forEach { it.onQueued(downloadable) }
        next()
    }

    /** Puts [downloadable] first; a different running download goes back to the queue behind it. */
    fun downloadImmediately(downloadable: Downloadable) {
        paused = false
        queue.removeAll { it.key == downloadable.key }
        val running = current
        if (running != null && running.key != downloadable.key) {
            // For example, A is running when B is asked for: A stops and goes back to the front,
            // then B is put ahead of it, giving B, A.
            stopCurrent(DownloadStatus.IN_QUEUE)
            queue.add(0, running)
        }
        if (current == null) {
            queue.add(0, downloadable)
            statuses[downloadable.key] = DownloadStatus.IN_QUEUE
        }
        next()
    }

    /** Stops the running download (it stays queued, paused) and the queue. */
    fun pause() {
        paused = true
        current?.let { running ->
            stopCurrent(DownloadStatus.PAUSED)
            // Put back at the front, so the next add restarts it first, from the first byte,
            // because the part file is rewritten.
            queue.add(0, running)
        }
    }

    /** Forgets [downloadable]: stops it, takes it out of the queue and deletes its file. */
    fun delete(downloadable: Downloadable?) {
        downloadable ?: return
        if (current?.key == downloadable.key) stopCurrent(DownloadStatus.NOT_DOWNLOADED)
        queue.removeAll { it.key == downloadable.key }
        File(downloader.getFilePath(downloadable)).delete()
        // The folder an unpacked zip went into; for any other file this path is the file itself,
        // already deleted.
        File(downloader.getFilePath(downloadable).removeSuffix(".zip")).deleteRecursively()
        statuses.remove(downloadable.key)
        progress.remove(downloadable.key)
        listeners.forEach { it.onRemove(downloadable) }
        next()
    }

    /**
     * A list counts as downloaded only when every one of its items does. A running item never
     * counts, even if an older file of its name exists, so it reads as DOWNLOADING until done.
     */
    fun isDownloaded(downloadable: Downloadable): Boolean =
        if (downloadable is ListDownloadable) downloadable.items.all(::isDownloaded)
        else current?.key != downloadable.key && downloader.isDownloaded(downloadable)

    fun getStatus(downloadable: Downloadable): DownloadStatus =
        if (isDownloaded(downloadable)) DownloadStatus.DOWNLOADED
        else statuses[downloadable.key] ?: DownloadStatus.NOT_DOWNLOADED

    /** Percent done (100 once downloaded). */
    fun getActualProgress(downloadable: Downloadable): Int =
        if (isDownloaded(downloadable)) 100 else progress[downloadable.key] ?: 0

    fun find(id: Int, type: String): Downloadable? = all().firstOrNull { it.id == id && it.type == type }

    fun find(id: Int, kind: Class<*>): Downloadable? = all().firstOrNull { it.id == id && kind.isInstance(it) }

    private fun all(): List<Downloadable> = listOfNotNull(current) + queue

    private fun stopCurrent(status: DownloadStatus) {
        val running = current ?: return
        // Disposing cancels the network call; FileDownloader then neither completes nor reports an
        // error, so only this method's status applies.
        subscription?.dispose()
        current = null
        statuses[running.key] = status
        listeners.forEach { it.onStop(running) }
    }

    private fun unpack(path: String) {
        // Runs on the io thread inside doOnComplete, before completion reaches the main thread;
        // "/x/a.zip" is unpacked into the folder "/x/a".
        if (path.endsWith(".zip")) UnzipMapper().unzipInputStream(File(path).inputStream(), path.removeSuffix(".zip"))
    }

    private fun next() {
        // One download at a time: nothing starts while paused or while one is running.
        if (paused || current != null) return
        val downloadable = queue.removeFirstOrNull() ?: return
        current = downloadable
        statuses[downloadable.key] = DownloadStatus.DOWNLOADING
        listeners.forEach { it.onStart(downloadable) }
        subscription = downloader.downloadOne(downloadable)
            .doOnComplete { unpack(downloader.getFilePath(downloadable)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ step ->
                val total = if (step.total > 0) step.total else downloadable.size
                // Percent of the server's length, or of size when the server gives none: 512000 of
                // 2048000 bytes gives 25, and with neither length known it stays 0.
                val percent = if (total > 0) (step.read * 100 / total).toInt().coerceAtMost(100) else 0
                progress[downloadable.key] = percent
                listeners.forEach { it.onProgress(downloadable, percent) }
            }, { error ->
                current = null
                statuses[downloadable.key] = DownloadStatus.ERROR
                listeners.forEach { it.onError(downloadable, error) }
                // A failed item is not retried; the queue moves on, and the item keeps ERROR until
                // it is added again.
                next()
            }, {
                current = null
                statuses[downloadable.key] = DownloadStatus.DOWNLOADED
                progress[downloadable.key] = 100
                listeners.forEach { it.onComplete(downloadable) }
                next()
            })
    }
}
