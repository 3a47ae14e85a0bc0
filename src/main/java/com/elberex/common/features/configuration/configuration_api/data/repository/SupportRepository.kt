/*
 * Builds a new SupportModel from the current configuration on every read.
 */
package com.elberex.common.features.configuration.configuration_api.data.repository

import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Inject

/**
 * How the user reaches the company's support: its contacts from the company configuration, and
 * whether a "messages" module is available to write to support in the app.
 */
class SupportRepository @Inject constructor(private val configurationManager: ConfigurationManager) {

    /**
     * Renamed so the property's getter does not clash with the getSupport function on the JVM.
     */
    @get:JvmName("support")
    val support: SupportModel
        get() = getSupport()

    fun getSupport(): SupportModel {
        val bean = configurationManager.configuration.support
        // Blank or missing fields are left out; the rest keep the order phone, mail, Telegram,
        // FAQ.
        val contacts = listOfNotNull(
            bean?.phone?.takeIf { it.isNotBlank() }?.let { SupportModel.Contact.Phone(it) },
            bean?.mail?.takeIf { it.isNotBlank() }?.let { SupportModel.Contact.Mail(it) },
            bean?.telegram?.takeIf { it.isNotBlank() }?.let { SupportModel.Contact.Telegram(it) },
            bean?.faq?.takeIf { it.isNotBlank() }?.let { SupportModel.Contact.Faq(it) },
        )
        val messageModule = configurationManager.getSupportModuleConfiguration(MESSAGES) != null
        return SupportModel(messageModule, contacts)
    }

    private companion object {
        const val MESSAGES = "messages"
    }
}
