/*
 * Declares the Retrofit calls the discover repository makes; each answer is wrapped in
 * BaseElberexBean, whose success part the repository reads. A null sort or query is left out of
 * the request, as Retrofit does with null query values.
 */
package com.elberex.discover.services

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.discover.data.beans.DiscoverCategoryBean
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The discover module's REST calls: the feed's categories, its materials and one material. */
interface DiscoverApiService {

    /**
     * Returns every category at once; the repository keeps the list for offline use.
     */
    @GET("discovers/categories")
    suspend fun getCategories(): BaseElberexBean<List<DiscoverCategoryBean>, Any>

    /** The materials of [categoryId], in [sort] order ("date", "rating", "popular"; the company's when null), holding [query] when given. */
    @GET("discovers")
    suspend fun getDiscovers(
        @Query("category_id") categoryId: Int,
        @Query("sort") sort: String?,
        @Query("query") query: String?
    ): BaseElberexBean<List<DiscoverBean>, Any>

    @GET("discovers/{id}")
    suspend fun getDiscover(@Path("id") id: Int): BaseElberexBean<DiscoverBean, Any>
}
