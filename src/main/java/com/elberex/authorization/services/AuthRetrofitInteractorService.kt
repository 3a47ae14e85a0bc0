/*
 * Retrofit builds the implementation from the annotations: each suspend call sends one request to
 * a path relative to the base URL and returns a ResponseDto. The callers in these screens check
 * error first, throw a CodeException when it is set, and only then read success. Request bodies
 * are free-form JsonObject, so nothing checks their field names at compile time; the keys listed
 * in the comments are the ones the callers build.
 */
package com.elberex.authorization.services

import com.elberex.authorization.data.requests.GroupsDto
import com.elberex.authorization.data.requests.LoginRequestBean
import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.data.api.Meta
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The authorization endpoints of the company server: OAuth2 login, what the user still has to
 * verify, verification codes, password recovery, profile info, groups and the registration form.
 */
interface AuthRetrofitInteractorService {

    /** The provider's redirect parameters (and the provider's "id"): a new session. */
    @POST("auth/oauth2")
    suspend fun oAuth2(@Body body: JsonObject): ResponseDto<LoginRequestBean>

    /** What the logged-in user still has to verify. */
    @GET("auth/verification")
    suspend fun verification(): ResponseDto<VerificationDto>

    /** `{"type": "email"|"phone", "value"}`: sends a verification code there. */
    @POST("auth/verification/code")
    suspend fun getCode(@Body body: JsonObject): ResponseDto<CodeDto>

    /** `{"type", "value", "code"}`: confirms the address with the code. */
    @POST("auth/verification/confirm")
    suspend fun sendCode(@Body body: JsonObject): ResponseDto<Any>

    /** `{"firstname", "lastname", "groups": [ids]}`: the profile info of the verification. */
    @POST("auth/verification/info")
    suspend fun saveInfo(@Body body: JsonObject): ResponseDto<Any>

    /** `{"type": "email"|"phone", "value"}`: sends a password recovery code there. */
    @POST("auth/restore")
    suspend fun restorePassword(@Body body: JsonObject): ResponseDto<RestoreDto>

    /** `{"type", "value", "code"}`: checks a recovery code. */
    @POST("auth/restore/check")
    suspend fun checkRestoreCode(@Body body: JsonObject): ResponseDto<Any>

    /** `{"type", "value", "code", "password"}`: sets the new password. */
    @POST("auth/restore/password")
    suspend fun setNewPassword(@Body body: JsonObject): ResponseDto<Any>

    /**
     * The top-level groups, one page at a time. Unlike getChildGroups, it takes no group id and no
     * parent.
     */
    @GET("auth/groups")
    suspend fun getRootGroups(@Query("page") page: Int): ResponseDto<GroupsDto>

    /** The groups under [id], with [parentId] the group the user chose before. */
    @GET("auth/groups/{id}")
    suspend fun getChildGroups(
        @Path("id") id: Int,
        @Query("parent_id") parentId: Int,
        @Query("page") page: Int
    ): ResponseDto<GroupsDto>

    /** The groups under [parentId] whose names contain [query]. */
    @GET("auth/groups/{id}/search")
    suspend fun getGroupsByParentGroup(
        @Path("id") parentId: Int,
        @Query("query") query: String,
        @Query("page") page: Int
    ): ResponseDto<GroupsDto>

    /**
     * The form to fill. sendForm answers in the same shape, so one parser serves both.
     */
    @GET("auth/form")
    suspend fun form(): ResponseDto<FormDto>

    /** The answers a drop-down question [id] offers, [query] filtering them. */
    @GET("auth/form/{id}/answers")
    suspend fun getFormDropDownItems(
        @Path("id") id: Int,
        @Query("page") page: Int,
        @Query("query") query: String
    ): ResponseDto<FormAnswersDto>

    /** `{"answers": [{"id", "value"}]}`: the filled form; errors come back per field. */
    @POST("auth/form")
    suspend fun sendForm(@Body body: JsonObject): ResponseDto<FormDto>

    /** [screens] the steps left ("info", "email", "phone", "form"); [fields] and [groups] for "info". */
    class VerificationDto(val screens: List<String>?, val fields: List<String>?, val groups: List<Int>?)

    /**
     * Returned after a verification code is sent: expireTime and resendTime as plain numbers.
     */
    class CodeDto(val expireTime: Long, val resendTime: Long)

    /** [isNewCode] 0 when the code sent before is still valid and was not sent again. */
    class RestoreDto(val resendTime: Long, val isNewCode: Int)

    /** The registration form; [isAccepted] 1 once a sent form was taken. */
    class FormDto(val sections: List<Section>?, val isAccepted: Int?) {
        // One block of questions, with order giving its position number among the sections.
        class Section(val order: Int, val questions: List<Question>)

        /** [type] "text" or "dropdown"; [error] set when a sent answer was refused. */
        class Question(
            val id: Int,
            val order: Int,
            val name: String?,
            val value: String?,
            val type: String?,
            val hint: String?,
            val error: String?
        )
    }

    /**
     * One page of answers. meta carries the paging, as it does for the group lists.
     */
    class FormAnswersDto(val availableAnswers: List<Answer>?, val meta: Meta) {
        /**
         * id identifies the answer, and its text may be null.
         */
        class Answer(val id: Int, val value: String?)
    }
}
