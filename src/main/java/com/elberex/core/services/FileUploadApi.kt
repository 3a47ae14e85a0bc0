package com.elberex.core.services

import com.elberex.common_api.data.network.ResponseDto
import okhttp3.MultipartBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/** Retrofit service for uploading a user's file; the answer names where it is kept. */
interface FileUploadApi {

    @Multipart
    @POST("users/{user_id}/files")
    suspend fun uploadFile(
        @Path("user_id") userId: Int,
        @Part file: MultipartBody.Part
    ): ResponseDto<FileUploadDto>
}
