/*
 * Parses the link as a Url, takes the first path segment when it is numeric, and falls back to the
 * provider's id.
 */
package com.elberex.deeplink_api.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.isNumber
import com.elberex.core.parser.Url
import javax.inject.Inject

/**
 * The company a link is of: its leading numeric path segment (`.../12/learning_items/...`); with
 * no link, or a link that names none, the current company.
 */
class GetCompanyIdUseCase @Inject constructor(
    private val companyIdProvider: CompanyIdProvider
) : UseCase<String?, GetCompanyIdUseCase.CompanyId>() {

    class CompanyId(val id: Int)

    override suspend fun execute(args: String?): CompanyId =
        CompanyId(args?.let { Url(it).pathSegments.firstOrNull()?.takeIf(String::isNumber)?.toInt() } ?: companyIdProvider.get())
}
