package com.elberex.update_api.data

import com.elberex.common_api.data.network.ImageDto

/** The last build: its APK [url] and [filesize] in bytes, and its what's-new [description] and [image]. */
class UpdateApkDto(
    val url: String?,
    val filesize: Long,
    val description: String?,
    val image: ImageDto?
)
