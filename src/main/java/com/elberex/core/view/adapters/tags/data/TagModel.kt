package com.elberex.core.view.adapters.tags.data

/** A tag of messages or materials: the server's [id] and the [name] shown on it. */
data class TagModel(val id: Int, val name: String)
