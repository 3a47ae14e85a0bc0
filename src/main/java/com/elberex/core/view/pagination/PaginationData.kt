package com.elberex.core.view.pagination

/** One row of a paged list: its view [type] and its item ([data]); rows are equal when both are. */
data class PaginationData<out T>(val type: Int, val data: T?)
