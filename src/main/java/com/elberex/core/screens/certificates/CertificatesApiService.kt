/*
 * Wraps CertificatesApi, built from the shared Retrofit factory. A response that carries an error
 * becomes a thrown CodeException with its code and message, so callers only ever receive responses
 * without an error.
 */
package com.elberex.core.screens.certificates

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.services.CodeException
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import javax.inject.Inject

/** The user's certificates from the company server. */
class CertificatesApiService @Inject constructor(factory: NetworkApiFactory) {

    private val api = factory.getRetrofit().build().create(CertificatesApi::class.java)

    /** Every certified entity of the user, by module and type; a server error throws [CodeException]. */
    suspend fun getCertificates(): ResponseDto<List<CertificatesGroupDto>> {
        val response = api.getCertificates()
        response.error?.let { throw CodeException(it.code, it.message) }
        return response
    }
}
