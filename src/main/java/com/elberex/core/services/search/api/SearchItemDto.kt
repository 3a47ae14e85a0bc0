/*
 * Holds one search result as parsed from JSON. Every property has a default, so Kotlin gives the
 * class a no-argument constructor, and absent fields keep their defaults.
 */
package com.elberex.core.services.search.api

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image

/**
 * A found item: its [id], [name], text [content] and file ([attachment]), and where it lies
 * ([additionalData]: for info materials, their category and subcategory).
 */
class SearchItemDto(
    val id: Int = 0,
    val name: String? = null,
    val content: String? = null,
    val image: Image? = null,
    val attachment: ApiFile? = null,
    val link: String? = null,
    val additionalData: AdditionalData? = null
) {
    /**
     * Location details; each may be null independently of the others.
     */
    class AdditionalData(
        val categoryId: Int? = null,
        val subcategoryId: Int? = null,
        val subcategoryName: String? = null
    )
}
