/*
 * Every method has an empty default, so a listener overrides only the steps it needs.
 */
package com.elberex.downloadable

/** Told how the downloads go; every call comes on the main thread. */
interface ProgressListener {
    /**
     * Sent by add only, not by downloadImmediately.
     */
    fun onQueued(downloadable: Downloadable) {}
    fun onStart(downloadable: Downloadable) {}
    fun onProgress(downloadable: Downloadable, progress: Int) {}
    fun onComplete(downloadable: Downloadable) {}
    fun onStop(downloadable: Downloadable) {}
    fun onRemove(downloadable: Downloadable) {}
    fun onError(downloadable: Downloadable, throwable: Throwable?) {}
}
