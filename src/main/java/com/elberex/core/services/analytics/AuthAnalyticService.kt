/*
 * Maps authorization screen events to fixed action names and forwards them to the analytics
 * manager. OAuth errors carry the code, the message or the console source as attributes.
 */
package com.elberex.core.services.analytics

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The analytics actions of authorization: the OAuth2 web login's errors, the biometric opt-in
 * and password recovery.
 */
@Singleton
class AuthAnalyticService @Inject constructor(private val tracker: AnalyticManager) {

    fun sendOauthError(code: Int, message: String) {
        // The numeric code is sent as text, so 404 becomes the attribute code=404.
        tracker.sendAction("auth_oauth_error", Attribute("code", code.toString()), Attribute("message", message))
    }

    fun sendOauthSslError(message: String) {
        tracker.sendAction("auth_oauth_ssl_error", Attribute("message", message))
    }

    fun sendOauthConsoleError(source: String, message: String) {
        tracker.sendAction("auth_oauth_console_error", Attribute("source", source), Attribute("message", message))
    }

    fun sendBiometricSkipEvent() {
        tracker.sendAction("auth_biometric_skip_btn")
    }

    fun sendRecoverPassByEmailEvent() {
        tracker.sendAction("auth_recover_pass_email")
    }

    fun sendRecoverPassByPhoneEvent() {
        tracker.sendAction("auth_recover_pass_phone")
    }

    /** A verification step ([type]: "email", "phone") was skipped. */
    fun sendVerificationSkipEvent(type: String) {
        // type is sent unchanged as an attribute, so one action name covers every kind of
        // verification.
        tracker.sendAction("auth_verification_skip", Attribute("type", type))
    }
}
