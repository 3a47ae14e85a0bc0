/*
 * Declares the Retrofit endpoints for refreshing tokens, logging in and reading admin messages.
 * Each returns a Call whose body wraps one of the DTOs below in BaseElberexBean.
 */
package com.elberex.core.services.auth

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.ProfileBean
import com.elberex.core.services.dto.MessageDto
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Login, token refresh and the messages they may bring (see AuthInteractor). Calls run synchronously. */
interface ElberexBaseAuthRetrofitInterface {

    /** `{"refresh_token"}`: new tokens and the user's state. */
    @POST("auth/refresh")
    fun refreshToken(@Body body: JsonObject): Call<BaseElberexBean<TokensDto, Any>>

    /** `{"login", "pass", "company_id"}`: the tokens of a new session and the user's profile. */
    @POST("auth/login")
    fun login(@Body body: JsonObject): Call<BaseElberexBean<LoginDto, Any>>

    /** The admin-channel messages of a type, e.g. "block". */
    @GET("messages")
    fun getMessages(@Query("type") type: String): Call<BaseElberexBean<MessagesDto, Any>>

    /** [UserState.hasBlockedMessages] is 1 when messages block the app until the user reads them. */
    class TokensDto(val access_token: String?, val refresh_token: String?, val user_state: UserState?) {
        // A nullable Int: compare it with 1, since a missing field leaves it null.
        class UserState(val hasBlockedMessages: Int?)
    }

    /**
     * Both tokens are nullable, so callers must check them before storing a session.
     */
    class LoginDto(val access_token: String?, val refresh_token: String?, val profile: ProfileBean?)

    /**
     * A missing messages field leaves the list null rather than empty.
     */
    class MessagesDto(val messages: List<MessageDto>?)
}
