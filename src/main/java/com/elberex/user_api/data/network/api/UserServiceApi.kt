/*
 * The user module's profile request, returned inside the server's envelope for the caller to
 * unwrap.
 */
package com.elberex.user_api.data.network.api

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.user_api.data.network.UserDto

/** The current user's profile on the server, with the user's groups when [withGroups]. */
interface UserServiceApi {
    suspend fun getUser(withGroups: Boolean): ResponseDto<UserDto>
}
