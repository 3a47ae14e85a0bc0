/*
 * Retrofit builds the profile calls from these declarations, and the paths are relative to the
 * base url of the Retrofit that creates it. Methods returning Single send nothing until
 * subscribed. Suspend methods run in the calling coroutine and throw on failure.
 */
package com.elberex.profile.services

import com.elberex.core.data.ProfileWidgets
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.ProfileBean
import com.elberex.profile.data.requests.ChangeProfileResponse
import com.elberex.profile.data.requests.PasswordUpdateResponse
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The profile's REST calls (see [ProfileApiService]). */
interface IProfileRetrofit {
    @POST("profile")
    fun changeProfile(@Body body: JsonObject): Single<ChangeProfileResponse>

    @POST("profile/password/check")
    suspend fun validateOldPassword(@Body body: JsonObject): BaseElberexBean<Int, Any>

    @POST("profile/password")
    suspend fun updatePassword(@Body body: JsonObject): BaseElberexBean<PasswordUpdateResponse, Any>

    /**
     * Two methods post to the same likes path: this one as a Single, and sendLike below for
     * coroutines.
     */
    @POST("likes")
    fun like(@Body body: JsonObject): Single<BaseElberexBean<Int, Any>>

    @POST("likes")
    suspend fun sendLike(@Body body: JsonObject): BaseElberexBean<Int, Any>

    /**
     * Uses the same path as getUserProfile, but without the groups query.
     */
    @GET("profile")
    fun getUserInfo(): Single<BaseElberexBean<ProfileBean, Any>>

    /** The profile with the user's groups ([groups] 1) and form answers. */
    @GET("profile")
    suspend fun getUserProfile(@Query("groups") groups: Int = 1): BaseElberexBean<ProfileBean, Any?>

    @GET("profile/widgets")
    suspend fun getProfile(): BaseElberexBean<ProfileWidgets, Any>
}
