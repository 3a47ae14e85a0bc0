/*
 * Tells link kinds apart by matching them against patterns kept in the companion.
 */
package com.elberex.core.utils

import com.elberex.core.removeMarkDownLinks
import javax.inject.Inject

/** Tells the kinds of links apart. */
class LinkUtils @Inject constructor() {

    /** True for a Zoom meeting link (a host under zoom.us), bare or inside a Markdown link. */
    fun isZoomLink(url: String?): Boolean = ZOOM.containsMatchIn(removeMarkDownLinks(url))

    private companion object {
        val ZOOM = Regex("^https?://([\\w-]+\\.)*zoom\\.us(/|$)", RegexOption.IGNORE_CASE)
    }
}
