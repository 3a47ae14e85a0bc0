package com.elberex.myteam.data.models

/** A team material list's chosen filter (see [com.elberex.myteam.services.dtos.filter.FilterDataDto]); null: not filtered by that. */
data class FilterModel(
    val isRequired: Boolean? = null,
    val moduleIds: List<Int>? = null,
    val types: List<String>? = null,
    val deadline: Int? = null,
    val order: Int? = null,
    val countDays: Int? = null,
    val categoryIds: List<Int>? = null,
    val userIds: List<Int>? = null
) {
    /** Whether anything is chosen. */
    val isEmpty: Boolean get() = this == FilterModel()
}
