/*
 * Retrofit declaration of one GET that returns a module's new-item counts wrapped in ResponseDto.
 */
package com.elberex.core.services.isnew

import com.elberex.common_api.data.network.ResponseDto
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Retrofit service of the number of items still new to the user in a module.
 */
interface IsNewCountApi {
    /**
     * module_id fills the path; for example, 7 gives modules/7/is_new.
     */
    @GET("modules/{module_id}/is_new")
    suspend fun getIsNewCount(@Path("module_id") moduleId: Int): ResponseDto<IsNewCountDto>
}
