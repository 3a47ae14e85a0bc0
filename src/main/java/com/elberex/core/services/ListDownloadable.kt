package com.elberex.core.services

import com.elberex.downloadable.Downloadable

/** Several files taken as one: downloaded when each of [items] is. */
class ListDownloadable(val items: List<Downloadable>) : Downloadable {
    override val id: Int get() = items.map { it.id }.hashCode()
    override val type: String get() = "list"
    override val url: String? get() = null
    override val size: Long get() = items.sumOf { it.size }
}
