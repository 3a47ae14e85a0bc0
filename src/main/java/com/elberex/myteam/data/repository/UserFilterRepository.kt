/*
 * Fetches the team members who have a module's materials, for a manager, and turns each into a
 * selectable filter option.
 */
package com.elberex.myteam.data.repository

import com.elberex.core.services.CodeException
import com.elberex.myteam.data.model.filter.FilterSelectItem
import com.elberex.myteam.services.MyTeamApiService

/** The members of a manager's team who have materials of a module, from the server. */
class UserFilterRepository(private val api: MyTeamApiService) {

    /**
     * Like the category request, but moduleType is also sent; an error becomes CodeException, a
     * missing list an empty one.
     */
    suspend fun get(moduleId: Int, managerId: Int, moduleType: String): List<FilterSelectItem> {
        val bean = api.getAssignedUsers(moduleId, managerId, moduleType)
        bean.error?.let { throw CodeException(it.code, it.message) }
        return bean.success.orEmpty().map { FilterSelectItem(it.id, it.name) }
    }
}
