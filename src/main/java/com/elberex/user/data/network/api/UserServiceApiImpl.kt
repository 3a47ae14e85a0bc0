/*
 * Wraps a Retrofit-created UserNetworkApi and fetches the user profile, turning the withGroups
 * flag into the integer the endpoint takes: 1 for true, 0 for false.
 */
package com.elberex.user.data.network.api

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.user_api.data.network.UserDto
import com.elberex.user_api.data.network.api.UserServiceApi

internal class UserServiceApiImpl(factory: NetworkApiFactory) : UserServiceApi {

    private val api: UserNetworkApi

    /**
     * The Retrofit client is built once per instance, in the constructor.
     */
    init {
        val retrofit = factory.getRetrofit().build()
        api = retrofit.create(UserNetworkApi::class.java)
    }

    override suspend fun getUser(withGroups: Boolean): ResponseDto<UserDto> {
        return api.getProfile(if (withGroups) 1 else 0)
    }

}
