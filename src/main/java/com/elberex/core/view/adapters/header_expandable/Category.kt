package com.elberex.core.view.adapters.header_expandable

/** A section header: its [status], how many items it has ([count]) and their [points] in total. */
data class Category(val status: Status, val count: Int, val points: Int)
