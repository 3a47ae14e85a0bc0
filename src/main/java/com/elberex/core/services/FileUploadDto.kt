package com.elberex.core.services

/** An uploaded file: its [url] on the server and the [token] that refers to it in later requests. */
class FileUploadDto(
    val url: String?,
    val token: String?
)
