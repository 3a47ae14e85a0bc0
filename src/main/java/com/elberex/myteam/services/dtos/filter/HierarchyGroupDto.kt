package com.elberex.myteam.services.dtos.filter

/** A group of the company's tree: [hasUsers] and [hasChildren] are 1 when it has team members or subgroups. */
class HierarchyGroupDto(
    val id: Int,
    val parentId: Int?,
    val name: String,
    val hasUsers: Int,
    val hasChildren: Int
)
