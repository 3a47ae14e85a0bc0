package com.elberex.authorization.data.requests

/**
 * A group of the company tree: [path] is its way down from the top group; [hasChildren] and
 * [isAvailableOnRegistration] are 1 or 0.
 */
class GroupDto(
    val id: Int,
    val name: String,
    val path: List<GroupDto>?,
    val hasChildren: Int,
    val isAvailableOnRegistration: Int
)
