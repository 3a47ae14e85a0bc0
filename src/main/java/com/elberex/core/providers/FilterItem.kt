package com.elberex.core.providers

/** One choice of a content-type filter: the items of [type] (of module [moduleId] when given), shown as [title]. */
data class FilterItem(val title: String, val type: String, val moduleId: Int?)
