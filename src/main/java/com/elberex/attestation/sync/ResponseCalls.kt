/*
 * Turns a Retrofit call of the server's success-or-error envelope into its plain value, so sync
 * steps can chain blocking requests and every failure surfaces as an exception.
 */
package com.elberex.attestation.sync

import com.elberex.common_api.data.network.ResponseDto
import retrofit2.Call
import java.io.IOException

/**
 * Runs the request on the calling thread and gives its success part. No connection, or an HTTP
 * error, throws an IOException; the server's error part throws an IllegalStateException.
 */
internal fun <T> Call<ResponseDto<T>>.load(): T {
    val response = execute()
    val body = response.body()
    if (!response.isSuccessful || body == null) throw IOException("${request().url}: HTTP ${response.code()}")
    // The error part is checked first, so a body holding both an error and data throws.
    body.error?.let { throw IllegalStateException("${request().url}: ${it.code} ${it.message}") }
    return body.success ?: throw IllegalStateException("${request().url}: no data")
}
