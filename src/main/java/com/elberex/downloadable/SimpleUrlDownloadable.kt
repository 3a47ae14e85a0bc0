/*
 * The same url with different sizes is still one download, since the queue compares only type and
 * id.
 */
package com.elberex.downloadable

/** A plain file at [url]; its id is taken from the url, so the same url is the same download. */
data class SimpleUrlDownloadable(override val url: String?, override val size: Long = 0) : Downloadable {
    override val id: Int get() = url.hashCode()
    override val type: String get() = "url"
}
