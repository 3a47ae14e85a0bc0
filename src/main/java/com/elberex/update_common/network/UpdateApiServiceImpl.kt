/*
 * Requests the latest app build from the server through a Retrofit-created UpdateNetworkApi. The
 * request sends the company ID, the united-build flag and the market flag fixed at construction,
 * and an error in the response becomes a CodeException.
 */
package com.elberex.update_common.network

import com.elberex.core.services.CodeException
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.utils.json
import com.elberex.update_api.data.UpdateApkDto
import com.elberex.update_api.network.UpdateApiService

internal class UpdateApiServiceImpl(factory: NetworkApiFactory, private val isMarket: Boolean) : UpdateApiService {

    private val api: UpdateNetworkApi
    init {
        val retrofit = factory.getRetrofit().build()
        api = retrofit.create(UpdateNetworkApi::class.java)
    }

    override suspend fun getLastBuild(companyId: Int, isUnitedBuild: Boolean): UpdateApkDto {
        val json = json {
            "company_id" to companyId
            "is_market" to isMarket
            "is_united" to isUnitedBuild
        }
        // If the response has an error object, its code and message are thrown as a CodeException;
        // otherwise the success payload is returned.
        return api.getLastBuild(json).apply {
            error?.let {
                throw CodeException(it.code, it.message)
            }
        }.success
    }
}
