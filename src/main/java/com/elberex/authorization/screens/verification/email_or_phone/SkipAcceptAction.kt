/*
 * Skipping sends an analytics event for the step type, drops the step from the pending steps and
 * continues to the after-login route.
 */
package com.elberex.authorization.screens.verification.email_or_phone

import com.elberex.authorization.AuthRouter
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.AuthAnalyticService

/** The user skips the e-mail or phone step: the step is done and the login goes on. */
fun skipAcceptAction(arguments: EmailOrPhoneArguments, screen: EmailOrPhoneScreen) {
    // Both services are looked up from the application's assembly, not taken from the screen.
    val assembly = BaseApp.getApplication().assembly
    assembly.getInstance(AuthAnalyticService::class.java).sendVerificationSkipEvent(arguments.type)
    assembly.getInstance(UserVerificationStorage::class.java).removeScreen(arguments.type)
    screen.navigate(AuthRouter.toAfterLoginScreen())
}
