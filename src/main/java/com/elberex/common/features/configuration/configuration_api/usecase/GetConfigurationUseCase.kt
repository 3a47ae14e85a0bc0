/*
 * Runs the manager's fetch for a company id.
 */
package com.elberex.common.features.configuration.configuration_api.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.configuration.data.ConfigurationBean
import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Inject

/** Fetches and stores the configuration of the company whose id is given. */
class GetConfigurationUseCase @Inject constructor(
    private val configurationManager: ConfigurationManager
) : UseCase<Int, ConfigurationBean>() {
    /**
     * Whatever fetch throws is passed to the caller.
     */
    override suspend fun execute(args: Int): ConfigurationBean = configurationManager.fetch(args)
}
