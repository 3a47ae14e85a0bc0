/*
 * Receives each CodeViewModel.Result and acts on the screen. List rows go to the adapter, an
 * accepted code ends in navigation, and errors end in messages. A new code stores fresh times per
 * step type and restarts the countdown. Everything is done through the screen's own services and
 * counters.
 */
package com.elberex.authorization.screens.verification.code

import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R
import com.elberex.authorization.screens.verification.NewVerificationAdapter
import com.elberex.common_utils.notification.Message
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.services.CodeException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows the code step's results on [screen]: the rows; an accepted code ends the step; a new code
 * restarts the resend countdown; an invalid code (5005) counts towards the limit.
 */
internal class ResultCollector(
    private val screen: CodeScreen,
    private val adapter: NewVerificationAdapter,
    private val arguments: CodeArguments
) : FlowCollector<CodeViewModel.Result> {

    override suspend fun emit(value: CodeViewModel.Result) {
        when (value) {
            is CodeViewModel.Result.Loading -> {}
            is CodeViewModel.Result.Success -> adapter.setData(value.data)
            is CodeViewModel.Result.Accepted -> {
                // The step is removed from the pending steps before leaving for the after-login
                // route.
                screen.verificationStorage.removeScreen(arguments.type)
                screen.navigate(AuthRouter.toAfterLoginScreen())
            }
            is CodeViewModel.Result.OnNewCodeRequested -> {
                // Both times are kept per step type. The end time is the current time plus the
                // resend delay, e.g. 1000 + 60 gives 1060, and the countdown starts from the same
                // delay.
                screen.resourceManager.saveExpireTime(arguments.type, value.verified.expireTime)
                screen.resourceManager.saveEndTime(arguments.type, screen.timeHandler.getTime() + value.verified.resendTime)
                screen.startTimer(value.verified.resendTime)
            }
            is CodeViewModel.Result.Error -> {
                val code = (value.t as? CodeException)?.code
                // Only error code 5005 raises invalidCodeCount and shows its own text; every other
                // failure shows the general error message.
                if (code == 5005) {
                    screen.invalidCodeCount++
                    screen.showMessage(Message.Resource(R.string.auth_recover_code_invalid_5005_error))
                } else {
                    screen.showMessage(CommonMessage.error(value.t))
                }
            }
        }
    }
}
