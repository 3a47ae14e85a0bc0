package com.elberex.learningprograms.data.api.response

/** A file the user attached to an open answer: as the server keeps it, or as sent (its upload [token] and [size]). */
class FileAnswer(
    val id: Int? = null,
    val name: String? = null,
    val url: String? = null,
    val token: String? = null,
    val size: Long? = null,
)
