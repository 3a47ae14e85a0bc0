/*
 * Holds a file's URL and size. A null DTO or missing fields fall back to an empty URL and a size
 * of 0.
 */
package com.elberex.common_api.data.model

import com.elberex.common_api.data.network.FileDto

data class FileModel(
    val url: String,
    val size: Long
) {
    constructor(dto: FileDto?) : this(dto?.url.orEmpty(), dto?.size ?: 0)
}
