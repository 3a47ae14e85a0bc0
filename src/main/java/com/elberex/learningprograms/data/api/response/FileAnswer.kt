package com.elberex.learningprograms.data.api.response

/** A file the user attached to an open answer. */
class FileAnswer(
    val id: Int,
    val name: String?,
    val url: String?,
)
