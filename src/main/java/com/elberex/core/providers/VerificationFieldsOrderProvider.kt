/*
 * Chooses which credential fields verification shows, and in what order, from the configuration's
 * phone settings. A phone required for verification puts phone before email. A phone that is only
 * used puts email first. Otherwise only email is shown.
 */
package com.elberex.core.providers

import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager

class VerificationFieldsOrderProvider {

    private val configurationManager =
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)

    companion object {
        const val email = "email"
        const val phone = "phone"
    }

    fun get(): List<String> {
        val settings = ArrayList<String>()

        // Only the exact value 1 counts. A null settings block, null phone or any other value
        // falls through to the next check.
        if (configurationManager.configuration.credentialsSettings?.phone?.isRequiredForVerification() == 1) {
            settings.add(phone)
            settings.add(email)
            return settings
        }

        if (configurationManager.configuration.credentialsSettings?.phone?.isUsed() == 1) {
            settings.add(email)
            settings.add(phone)
            return settings
        }

        // Reached when neither phone check returns 1, so email is always present and is the only
        // entry.
        settings.add(email)
        return settings
    }
}
