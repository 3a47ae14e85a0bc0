/*
 * Internal, so only the user module can call it; the profile arrives inside the ResponseDto
 * envelope.
 */
package com.elberex.user.data.network.api

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.user_api.data.network.UserDto
import retrofit2.http.GET
import retrofit2.http.Query

/** GET profile?groups=1|0. */
internal interface UserNetworkApi {
    @GET("profile")
    suspend fun getProfile(@Query("groups") groups: Int): ResponseDto<UserDto>
}
