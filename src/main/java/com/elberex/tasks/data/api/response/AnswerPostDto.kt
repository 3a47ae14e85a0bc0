package com.elberex.tasks.data.api.response

/**
 * One answered field as sent: a text [value] (or a file's upload token, with [fileSize] and where
 * it was taken), or chosen [fieldOptionsIds] with a [comment].
 */
class AnswerPostDto(
    val id: Int,
    val value: String? = null,
    val fileSize: Long? = null,
    val geolocationTime: Long? = null,
    val location: LocationPostDto? = null,
    val fieldOptionsIds: List<Int>? = null,
    val comment: String? = null,
)
