/*
 * Fetches task categories through a Retrofit service built from the shared network factory, and
 * turns an error body into an exception.
 */
package com.elberex.tasks.services

import com.elberex.core.services.CodeException
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.tasks.data.api.response.CategoryDto
import javax.inject.Inject

/** The task categories of the company server. */
class CategoriesRepository @Inject constructor(factory: NetworkApiFactory) {

    private val api = factory.getRetrofit().build().create(TasksApi::class.java)

    /** Every category; a server error throws [CodeException]. */
    suspend fun get(): List<CategoryDto> {
        val response = api.getCategories()
        response.error?.let { throw CodeException(it.code, it.message) }
        // A response with neither an error nor a success body yields an empty list.
        return response.success.orEmpty()
    }
}
