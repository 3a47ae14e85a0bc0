/*
 * Maps server keys to fields.
 */
package com.elberex.common_api.data.network

/**
 * One image in several sizes, as the server sends it: "sm", "md", "lg", "origin" and "site"
 * (the constructor names them small, medium, large, origin and thumbnail).
 */
class ImageDto(
    small: FileDto?,
    medium: FileDto?,
    large: FileDto?,
    val origin: FileDto?,
    thumbnail: FileDto?,
) {
    /**
     * The fields keep the server's key names.
     */
    val sm: FileDto? = small
    val md: FileDto? = medium
    val lg: FileDto? = large
    val site: FileDto? = thumbnail
}
