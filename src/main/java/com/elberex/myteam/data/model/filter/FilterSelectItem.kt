package com.elberex.myteam.data.model.filter

/** A row of a filter's select list: a category or a team member. */
class FilterSelectItem(val id: Int, val title: String)
