package com.elberex.myteam.services.dtos.filter

/**
 * A team material list's filter as it is stored and sent: only required ones ([isRequired] 1),
 * [moduleIds], content [types], [deadline] state, sort [order], the last [countDays] days, and
 * the chosen [categoryIds] and [userIds]. Null: not filtered by that.
 */
data class FilterDataDto(
    val isRequired: Int?,
    val moduleIds: List<Int>?,
    val types: List<String>?,
    val deadline: Int?,
    val order: Int?,
    val countDays: Int?,
    val categoryIds: List<Int>?,
    val userIds: List<Int>?
)
