/*
 * Gives the support screen's presenter two things: the company's support contacts from the current
 * configuration, and the last contact time from ContactUsStore.
 */
package com.elberex.message_chat.screens.contact_us

import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.data.ConfigurationSupportBean
import com.elberex.message_chat.data.ContactUsStore
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** The company's support contacts (from its configuration) and when the user last wrote. */
class MessagesSupportInteractor @Inject constructor(
    private val configurationManager: ConfigurationManager,
    private val contactUsStore: ContactUsStore
) : Interactor() {
    /**
     * Null when the configuration has no support entry; the presenter then also hides the contact
     * label and the extra rows.
     */
    fun getSupport(): ConfigurationSupportBean? = configurationManager.configuration.support

    /** In seconds; null when the user never wrote. */
    fun getLastContactDate(): Long? = contactUsStore.getLastContactDate()
}
