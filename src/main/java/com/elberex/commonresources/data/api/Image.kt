/*
 * Holds one picture in up to four sizes and picks the nearest available size when one is missing.
 * As a Downloadable it uses the ORIGIN lookup, so an image whose original is missing downloads its
 * largest available size.
 */
package com.elberex.commonresources.data.api

import com.elberex.downloadable.Downloadable
import java.io.Serializable

/**
 * A picture on the server (an avatar, a logo, a material's cover) in up to four sizes; a size the
 * server did not send is null. Made from one file or url, every size is that file.
 */
class Image() : Serializable, Downloadable {
    var small: ApiFile? = null
    var medium: ApiFile? = null
    var large: ApiFile? = null
    var origin: ApiFile? = null

    /**
     * All four sizes point to the same ApiFile instance.
     */
    constructor(file: ApiFile?) : this() {
        small = file
        medium = file
        large = file
        origin = file
    }

    /** An image at [url] whose size is not known. */
    constructor(url: String?) : this(ApiFile(url, 0))

    /** The sizes an image comes in. */
    enum class Size { SMALL, MEDIUM, LARGE, ORIGIN }

    /** The file of [size], or the nearest size the server sent when that one is missing. */
    fun get(size: Size): ApiFile? {
        // Each order tries larger sizes first, then smaller. For example, MEDIUM with no medium
        // url but a large one gives large.
        val order = when (size) {
            Size.SMALL -> listOf(small, medium, large, origin)
            Size.MEDIUM -> listOf(medium, large, origin, small)
            Size.LARGE -> listOf(large, origin, medium, small)
            Size.ORIGIN -> listOf(origin, large, medium, small)
        }
        // A size whose url is null or empty is skipped; when every size lacks a url the result is
        // null.
        return order.firstOrNull { !it?.url.isNullOrEmpty() }
    }

    /** Whether any of the sizes has a url to load. */
    fun hasAnySize(): Boolean = listOf(small, medium, large, origin).any { !it?.url.isNullOrEmpty() }

    /** As a download: the largest size the server sent, known by its url. */
    override val id: Int get() = url.hashCode()
    override val type: String get() = "image"
    override val url: String? get() = get(Size.ORIGIN)?.url
    /**
     * 0 when no size has a url.
     */
    override val size: Long get() = get(Size.ORIGIN)?.size ?: 0
}
