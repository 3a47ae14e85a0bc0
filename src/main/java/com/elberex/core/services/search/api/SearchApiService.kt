package com.elberex.core.services.search.api

import com.elberex.core.data.api.BaseElberexBean
import retrofit2.http.GET
import retrofit2.http.Query

/** The server's search over the content of modules. */
interface SearchApiService {

    /** Page [page] of what matches [query] among the [types] ("info", ...) of modules [collections] (their ids). */
    @GET("search")
    suspend fun getMaterialsByQuery(
        @Query("collections[]") collections: List<String>,
        @Query("types[]") types: List<String>,
        @Query("query") query: String,
        @Query("page") page: Int
    ): BaseElberexBean<SearchResponseDto, Any>
}
