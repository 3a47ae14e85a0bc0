package com.elberex.tasks.data.models

import com.elberex.tasks.data.api.response.PaginationDto

/** Paging of the answer history, and whether any answer's status changed since last seen. */
class MetaAnswersModel(
    val hasChangedStatuses: Boolean = false,
    val pagination: PaginationDto? = null
)
