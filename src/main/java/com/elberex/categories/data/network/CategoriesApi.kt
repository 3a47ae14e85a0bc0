/*
 * Declares the two GET calls and the Gson shapes of their answers, each wrapped in ResponseDto.
 * The lists, names and orders of the DTOs may be null. The repositories turn these into empty
 * lists, empty names or order 0.
 */
package com.elberex.categories.data.network

import com.elberex.common_api.data.network.ResponseDto
import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Query

/** Retrofit service of a module's categories and tags. */
interface CategoriesApi {

    /** The categories of the module's content of [type]. */
    @GET("categories")
    suspend fun getCategories(
        @Query("module_id") moduleId: Int,
        @Query("type") type: String,
    ): ResponseDto<CategoriesDto>

    /** The tags of the module's content. */
    @GET("tags")
    suspend fun getTags(@Query("module_id") moduleId: Int): ResponseDto<TagsDto>

    class CategoriesDto(@SerializedName("categories") val categories: List<CategoryDto>?)

    class CategoryDto(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String?,
        @SerializedName("order") val order: Int?,
    )

    /**
     * A missing "tags" key leaves the list null.
     */
    class TagsDto(@SerializedName("tags") val tags: List<TagDto>?)

    class TagDto(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String?,
    )
}
