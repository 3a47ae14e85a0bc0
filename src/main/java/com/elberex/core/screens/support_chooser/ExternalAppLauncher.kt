package com.elberex.core.screens.support_chooser

/** Opens another app (a mail app, the dialer) to contact support. */
interface ExternalAppLauncher {
    /**
     * Starts the app with [subject]; [additionalInfo] adds the app and device details; [email] is
     * the address to write to instead of the configured one.
     */
    fun start(subject: String?, additionalInfo: Boolean, email: String?)
}
