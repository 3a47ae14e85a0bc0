/*
 * A Retrofit suspend endpoint that returns the company's configuration wrapped in ResponseDto,
 * which ConfigurationManager checks for an error before reading success.
 */
package com.elberex.core.services.configuration.api

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.services.configuration.data.ConfigurationDto
import retrofit2.http.GET
import retrofit2.http.Query

/** The company configuration; open before login. */
interface ConfigurationApi {

    @GET("configuration")
    suspend fun getConfiguration(@Query("company_id") companyId: Int): ResponseDto<ConfigurationDto>
}
