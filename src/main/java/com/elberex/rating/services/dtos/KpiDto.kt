package com.elberex.rating.services.dtos

/** KPI [points] given to a user for [name] at [date] (seconds); [link] opens what they were for. */
class KpiDto(val id: Int = 0, val name: String? = null, val points: Int = 0, val date: Long = 0, val link: String? = null)
