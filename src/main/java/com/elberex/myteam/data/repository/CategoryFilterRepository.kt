/*
 * Fetches a module's material categories for a manager and turns each into a selectable filter
 * option.
 */
package com.elberex.myteam.data.repository

import com.elberex.core.services.CodeException
import com.elberex.myteam.data.model.filter.FilterSelectItem
import com.elberex.myteam.services.MyTeamApiService

/** The categories of a module's materials assigned to a manager's team, from the server. */
class CategoryFilterRepository(private val api: MyTeamApiService) {

    /**
     * A server error is thrown as CodeException with its code and message; a missing success list
     * gives an empty list; each entry keeps its id and name.
     */
    suspend fun get(moduleId: Int, managerId: Int): List<FilterSelectItem> {
        val bean = api.getCategories(moduleId, managerId)
        bean.error?.let { throw CodeException(it.code, it.message) }
        return bean.success.orEmpty().map { FilterSelectItem(it.id, it.name) }
    }
}
