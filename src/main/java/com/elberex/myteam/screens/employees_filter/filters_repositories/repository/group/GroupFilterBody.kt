package com.elberex.myteam.screens.employees_filter.filters_repositories.repository.group

import com.elberex.core.data.FilterState

/**
 * A node of the group filter tree: the group [idUur] ([title]); a "users in group" node
 * ([isParentInList]) stands for the group's own members apart from its subgroups. [id] is the
 * node its subgroups attach to.
 */
data class GroupFilterBody(
    val id: Int?,
    val idUur: Int?,
    val parentId: Int,
    val title: String,
    val isParentInList: Boolean,
    val hasChildren: Boolean,
    val hasUsers: Boolean?,
    val isSelectedSelf: Boolean,
    var filterState: FilterState
)
