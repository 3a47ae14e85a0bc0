/*
 * Two kinds of update target, so the screen can choose between download-and-install and a store
 * link by type.
 */
package com.elberex.update_common.data

/** What the update screen shows: a build to download ([Apk]) or a store page ([Market]). */
sealed class UpdateState {
    /** The APK at [link] of [size] bytes; [downloadProgress] in percent while it downloads. */
    data class Apk(val link: String? = null, val size: Long = 0, val downloadProgress: Int? = null) : UpdateState()

    /**
     * Holds only a link, since a store page has no size or progress.
     */
    data class Market(val link: String? = null) : UpdateState()
}
