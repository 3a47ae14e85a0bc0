/*
 * Groups five sized variants of one image, each built from a nullable part of the DTO.
 */
package com.elberex.common_api.data.model

import com.elberex.common_api.data.network.ImageDto

data class ImageModel(
    val sm: FileModel,
    val md: FileModel,
    val lg: FileModel,
    val origin: FileModel,
    val site: FileModel,
) {
    constructor(dto: ImageDto?) : this(
        FileModel(dto?.sm), FileModel(dto?.md), FileModel(dto?.lg),
        FileModel(dto?.origin), FileModel(dto?.site),
    )

    /**
     * Puts the given file in the origin slot and leaves the other variants empty.
     */
    constructor(file: FileModel) : this(FileModel(null), FileModel(null), FileModel(null), file, FileModel(null))

    /**
     * True when the sm, md, lg and origin URLs are all empty. The site URL is not checked.
     */
    val isEmpty: Boolean get() = sm.url.isEmpty() && md.url.isEmpty() && lg.url.isEmpty() && origin.url.isEmpty()
}
