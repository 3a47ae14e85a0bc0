package com.elberex.core.services

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import java.io.File
import java.net.URLConnection
import javax.inject.Inject

/** Uploads local files of the user to the company server. */
class FileUploadApiService @Inject constructor(factory: NetworkApiFactory) {

    private val api = factory.getRetrofit().build().create(FileUploadApi::class.java)

    /**
     * Sends the file at [path] as user [userId]'s, telling [listener] the bytes sent; cancelling
     * the calling coroutine cancels the request.
     */
    suspend fun uploadFile(
        userId: Int,
        path: String,
        listener: UploadProgressRequestBody.ProgressListener
    ): ResponseDto<FileUploadDto> {
        val file = File(path)
        val type = (URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream").toMediaTypeOrNull()
        val part = MultipartBody.Part.createFormData("file", file.name, UploadProgressRequestBody(file, type, listener))
        return api.uploadFile(userId, part)
    }
}
