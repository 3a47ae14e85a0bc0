/*
 * Works out a module id and posts CoreEvents.IsNewChanged for it on the UI thread through
 * AppEventBus.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.services.configuration.ConfigurationManager

class UpdateNewCountUseCase(
    private val appEventBus: AppEventBus,
    private val configurationManager: ConfigurationManager
) : UseCase<UpdateNewCountUseCase.Arguments, Unit>() {
    class Arguments(val moduleType: String?, val moduleId: Int?)

    override suspend fun execute(args: Arguments) {
        /**
         * An explicit moduleId wins; otherwise the id comes from the configuration for moduleType,
         * and if both are null or nothing matches, the event carries null.
         */
        val moduleId: Int? = if (args.moduleId == null) {
            args.moduleType?.let {
                configurationManager.getSupportModuleConfiguration(it)
            }?.id
        } else {
            args.moduleId
        }

        appEventBus.fireEventOnUiThread(CoreEvents.IsNewChanged(moduleId))
    }
}
