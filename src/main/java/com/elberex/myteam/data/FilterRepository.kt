package com.elberex.myteam.data

import com.elberex.core.services.CodeException
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.filter.FilterDataDto
import com.google.gson.Gson
import javax.inject.Inject

/**
 * The team material lists' filters, saved by name ("team_materials_tasks", ...) for the user on
 * the server, which applies the saved filter to the list of that name.
 */
class FilterRepository @Inject constructor(private val api: MyTeamApiService) {

    suspend fun addFilter(name: String, filter: FilterDataDto) {
        api.setFilter(name, Gson().toJson(filter)).error?.let { throw CodeException(it.code, it.message) }
    }

    /** The filter saved under [name]; null when none is. */
    suspend fun getFilter(name: String): FilterDataDto? {
        val bean = api.getFilter(name)
        bean.error?.let { throw CodeException(it.code, it.message) }
        return bean.success
    }
}
