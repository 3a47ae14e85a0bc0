package com.elberex.core.services.search.api

import com.elberex.core.data.api.Meta

/** A page of search results. */
class SearchResponseDto(val items: List<SearchItemDto>? = null, val meta: Meta? = null)
