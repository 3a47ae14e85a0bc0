package com.elberex.core.services

/** The "meta" part of an offset-paged list answer: its paging and how many of the items are new. */
class MetaOffsetDto(
    val pagination: PaginationOffsetDto = PaginationOffsetDto.getInstance(),
    val newsCount: Int = 0
)
