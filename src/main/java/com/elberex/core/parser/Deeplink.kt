/*
 * A cursor over a Url's path: each read of nextSegmentOrNull consumes one segment.
 */
package com.elberex.core.parser

/**
 * A link read one path segment after another.
 */
class Deeplink(val url: Url) {
    private var next = 0

    /** The next path segment, null after the last. */
    val nextSegmentOrNull: String?
        get() = url.pathSegments.getOrNull(next)?.also { next++ }
}
