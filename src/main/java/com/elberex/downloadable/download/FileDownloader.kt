/*
 * Streams one file per subscription over OkHttp on the subscribing thread, writing to a part file
 * beside the target and renaming it only once the whole body has arrived. Progress is emitted
 * after every read, and cancellation is watched both through the OkHttp call and in the read loop.
 * Any IOException removes the part file and becomes the stream's error.
 */
package com.elberex.downloadable.download

import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.FileNamingRule
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads files with [client] to the places [namingRule] gives. A file is written under a
 * ".part" name and renamed when complete, so a broken download never looks finished. A relative
 * url (the server's "/files/...") is taken from the API's host.
 */
class FileDownloader(
    private val client: OkHttpClient,
    private val namingRule: FileNamingRule,
    private val lifecycleController: DownloadLifecycleController,
) {
    /** The local path of [downloadable]'s file, as [namingRule] names it. */
    fun getFilePath(downloadable: Downloadable): String = namingRule.getFilenameFromDownloadable(downloadable)

    /** Whether the file is on the device and still current. */
    fun isDownloaded(downloadable: Downloadable): Boolean {
        val file = File(getFilePath(downloadable))
        return file.exists() && lifecycleController.isActual(downloadable, file)
    }

    /**
     * Downloads the file when subscribed, emitting the bytes read so far; completes when the file is
     * in place, fails on a network or server error. Cancelling the subscription stops the download.
     */
    fun downloadOne(downloadable: Downloadable): Flowable<DownloadProgress> =
        Flowable.create({ emitter ->
            val target = File(getFilePath(downloadable))
            val part = File(target.path + ".part")
            try {
                // A relative url is resolved against the API base while an absolute one stays as
                // it is; an unresolvable url fails like a missing one.
                val url = downloadable.url?.let { baseUrl().toHttpUrl().resolve(it) } ?: throw IOException("No url to download")
                val call = client.newCall(Request.Builder().url(url).build())
                // Cancelling the call makes a blocked read throw, and the catch below swallows
                // that because the emitter is cancelled.
                emitter.setCancellable { call.cancel() }
                call.execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val body = response.body ?: throw IOException("Empty body")
                    // This is -1 when the server sends no length; DownloadQueue then falls back to
                    // the item's size.
                    val total = body.contentLength()
                    var read = 0L
                    body.byteStream().use { input ->
                        part.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            // Checked before each read, so a dispose between reads stops the loop
                            // at most one buffer later.
                            while (!emitter.isCancelled) {
                                val count = input.read(buffer)
                                if (count < 0) break
                                output.write(buffer, 0, count)
                                read += count
                                // LATEST backpressure keeps only the newest step when the main
                                // thread lags, so percents can skip.
                                emitter.onNext(DownloadProgress(read, total))
                            }
                        }
                    }
                }
                if (emitter.isCancelled) {
                    part.delete()
                } else {
                    // Reached only when the loop hit the end of the body, so the target is
                    // replaced by a complete file.
                    target.delete()
                    part.renameTo(target)
                    emitter.onComplete()
                }
            } catch (e: IOException) {
                part.delete()
                // After cancellation nobody listens, and an onError then would go to RxJavaPlugins
                // as undeliverable.
                if (!emitter.isCancelled) emitter.onError(e)
            }
        }, BackpressureStrategy.LATEST)
}

/**
 * Looked up from the app's assembly on every download.
 */
private fun baseUrl() = BaseApp.getApplication().assembly.getNamedInstance(String::class.java, BaseUrl::class.java)
