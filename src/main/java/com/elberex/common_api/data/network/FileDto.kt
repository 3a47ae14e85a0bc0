package com.elberex.common_api.data.network

/** A file on the server: its size in bytes and its url; either may be missing. */
class FileDto(
    val size: Long?,
    val url: String?,
)
