package com.elberex.myteam.services.dtos

/** An option of a filter's select list (a category or a team member). */
class SelectItemDto(val id: Int, val name: String)
