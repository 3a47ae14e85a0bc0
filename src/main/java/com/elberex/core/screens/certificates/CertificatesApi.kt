/*
 * A Retrofit interface with one GET of "certificates", relative to the Retrofit base url.
 */
package com.elberex.core.screens.certificates

import com.elberex.common_api.data.network.ResponseDto
import retrofit2.http.GET

/** Retrofit service of the user's certificates. */
interface CertificatesApi {

    @GET("certificates")
    suspend fun getCertificates(): ResponseDto<List<CertificatesGroupDto>>
}
