package com.elberex.core.data

/** A category badges are grouped in. */
class BadgesCategory(
    val id: Int,
    val name: String?
)
