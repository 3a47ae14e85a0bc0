/*
 * Reads the pagination of a paged server answer and works out which page to ask for next.
 */
package com.elberex.learningprograms.data.api.response

import com.google.gson.annotations.SerializedName

/** The "meta" of a paged answer: its pagination. */
class PageMetaDto(@SerializedName("pagination") val pagination: Pagination?) {

    class Pagination(
        @SerializedName("current_page") val currentPage: Int?,
        @SerializedName("pages_count") val pagesCount: Int?,
    )

    /** The page after this one, or null on the last page. */
    fun nextPage(): Int? {
        val current = pagination?.currentPage ?: return null
        val count = pagination.pagesCount ?: return null
        /**
         * A missing field ends paging; current page 2 of 3 gives 3, and current page 3 of 3 gives
         * null.
         */
        return if (current < count) current + 1 else null
    }
}
