/*
 * Skipping sends an analytics event for the step type, drops the step from the pending steps and
 * continues to the after-login route, all through the screen's services.
 */
package com.elberex.authorization.screens.verification.code

import com.elberex.authorization.AuthRouter

/** The user skips the code step: the step is done and the login goes on. */
internal class SkipAcceptAction(
    private val arguments: CodeArguments,
    private val screen: CodeScreen
) : () -> Unit {
    override fun invoke() {
        screen.analyticService.sendVerificationSkipEvent(arguments.type)
        screen.verificationStorage.removeScreen(arguments.type)
        screen.navigate(AuthRouter.toAfterLoginScreen())
    }
}
