package com.elberex.core.services.synchronization

import com.elberex.core.data.api.BaseElberexBean
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.POST

/** The server's record of the badge awards the user has seen. */
interface RewardsSyncApi {
    /** Body: `{"assignments": [assignmentId...]}`. */
    @POST("rewards/viewed")
    suspend fun sendViewed(@Body body: JsonObject): BaseElberexBean<Int, Any>
}
