/*
 * Stores and reads named filters on the server through MyTeamApiService, serialising the DTO to
 * JSON with snake_case field names before sending. Both calls turn an error in the response into a
 * CodeException carrying its code and message.
 */
package com.elberex.myteam.data

import com.elberex.core.services.CodeException
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.filter.FilterDataDto
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import javax.inject.Inject

/**
 * The team material lists' filters, saved by name ("team_materials_tasks", ...) for the user on
 * the server, which applies the saved filter to the list of that name.
 */
class FilterRepository @Inject constructor(private val api: MyTeamApiService) {

    /** Writes the filter with the server's field names, as the app's client reads them. */
    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

    suspend fun addFilter(name: String, filter: FilterDataDto) {
        // Nothing is returned on success, so callers learn of a failure only through the thrown
        // exception.
        api.setFilter(name, gson.toJson(filter)).error?.let { throw CodeException(it.code, it.message) }
    }

    /** The filter saved under [name]; null when none is. */
    suspend fun getFilter(name: String): FilterDataDto? {
        val bean = api.getFilter(name)
        bean.error?.let { throw CodeException(it.code, it.message) }
        return bean.success
    }
}
