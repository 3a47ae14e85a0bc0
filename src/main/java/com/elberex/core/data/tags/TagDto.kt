package com.elberex.core.data.tags

/** A tag of the server's lists (messages, materials). */
class TagDto(val id: Int, val name: String?)
