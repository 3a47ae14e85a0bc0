/*
 * Fetches the latest build for the current company and stores its image and description as
 * what's-new content. It then marks the next start as the first after an update and returns the
 * download URL and file size.
 */
package com.elberex.update_common.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.services.WhatsNewController
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.toImage
import com.elberex.update_api.network.UpdateApiService
import java.util.Objects

class GetUpdateUseCase(
    private val companyIdProvider: CompanyIdProvider,
    private val networkApi: UpdateApiService,
    private val whatsNewController: WhatsNewController,
    private val authStorage: AuthStorage
) : UseCase<Unit, GetUpdateUseCase.Result>() {

    class Result(val url: String, val size: Long)

    override suspend fun execute(args: Unit): Result {
        val companyId = companyIdProvider.get()
        val isUnitedBuild = companyIdProvider.isUnited()
        val model = networkApi.getLastBuild(companyId, isUnitedBuild)
        /**
         * If the server omits url or filesize, requireNonNull throws NullPointerException with
         * these messages, so the what's-new text and the first-start flag are written only when
         * both are present.
         */
        val url = Objects.requireNonNull(model.url, "url is null")!!
        val size = Objects.requireNonNull(model.filesize, "size is null")

        whatsNewController.setWhatsNewText(model.image?.toImage(), model.description)

        authStorage.setFirstStartAfterUpdate(true)

        return Result(url, size)
    }
}
