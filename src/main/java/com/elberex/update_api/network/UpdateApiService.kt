/*
 * Loads the last build for [companyId] and, unlike UpdateNetworkApi, returns the UpdateApkDto
 * itself without the envelope.
 */
package com.elberex.update_api.network

import com.elberex.update_api.data.UpdateApkDto

/** The server's last build of the app for a company. */
interface UpdateApiService {
    suspend fun getLastBuild(companyId: Int, isUnitedBuild: Boolean): UpdateApkDto
}
