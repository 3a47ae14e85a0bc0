/*
 * Wraps an ApiFile as a Downloadable.
 */
package com.elberex.commonresources.downloadables

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.downloadable.Downloadable

/** A server [file] to download; the same url is the same download. */
class ApiFileDownloadable(val file: ApiFile) : Downloadable {
    /**
     * A null url gives id 0, as Kotlin's hashCode of null is 0.
     */
    override val id: Int get() = file.url.hashCode()
    override val type: String get() = "file"
    override val url: String? get() = file.url
    override val size: Long get() = file.size
}
