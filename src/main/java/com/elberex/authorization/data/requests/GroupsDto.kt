package com.elberex.authorization.data.requests

import com.elberex.core.data.api.Meta

/** A page of groups: the [groups] under [parent] (or the top groups), and the paging. */
class GroupsDto(
    val groups: List<GroupDto>,
    val parent: GroupDto?,
    val meta: Meta
)
