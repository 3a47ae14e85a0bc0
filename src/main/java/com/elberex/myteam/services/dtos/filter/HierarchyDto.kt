/*
 * A server page of the group tree, with its paging under meta.
 */
package com.elberex.myteam.services.dtos.filter

/** A page of the subgroups of [rootGroup]. */
class HierarchyDto(val groups: List<HierarchyGroupDto>?, val rootGroup: HierarchyGroupDto?, val meta: Meta?) {
    /**
     * Paging data. Any level of it may be absent.
     */
    class Meta(val pagination: Pagination?)

    class Pagination(val pagesCount: Int?)
}
