package com.elberex.info.services

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.info.data.local.InfoCategory
import com.elberex.info.data.local.InfoMaterial
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The info module's REST calls: the catalogue, one material, and what the user viewed. */
interface InfoApiService {

    /** The categories (only [categoryId] when given) with their subcategories and materials, with the user's statistics. */
    @GET("infos/categories")
    suspend fun getCategories(@Query("category_id") categoryId: Int?): BaseElberexBean<List<InfoCategory>, Any>

    /** Material [id], with its category and subcategory ids. */
    @GET("infos/materials/{id}")
    suspend fun getMaterial(@Path("id") id: Int): BaseElberexBean<InfoMaterial, Any>

    /** Reports views and "new" clears: `{"views": [{"id", "date"}], "is_new": [{"id", "category_id"}]}`. */
    @PUT("infos/statistics")
    suspend fun sendStatistics(@Body body: InfoStatisticsBody): BaseElberexBean<Int, Any>
}
