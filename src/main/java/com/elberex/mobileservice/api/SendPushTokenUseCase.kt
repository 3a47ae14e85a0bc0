/*
 * Runs the push token send as a UseCase.
 */
package com.elberex.mobileservice.api

import com.elberex.common_utils.usecase.UseCase
import javax.inject.Inject

/**
 * Sends a new push token to the company server through the device's mobile services.
 */
class SendPushTokenUseCase @Inject constructor(
    private val mobileService: MobileService,
) : UseCase<SendPushTokenUseCase.Arguments, Unit>() {

    /**
     * The token is non-null here, so the service's null fallback never applies on this path.
     */
    class Arguments(val token: String)

    /**
     * Failures from the service propagate to the UseCase caller.
     */
    override suspend fun execute(args: Arguments) {
        mobileService.sendPushToken(args.token)
    }
}
