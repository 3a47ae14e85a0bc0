/*
 * Holds support settings: whether the message module is on, and a list of contacts, each a string
 * tagged as one of four sealed kinds.
 */
package com.elberex.common.features.configuration.configuration_api.data.repository

data class SupportModel(
    val messageModule: Boolean,
    val contacts: List<Contact>
) {
    sealed class Contact(val contact: String) {
        class Phone(contact: String) : Contact(contact)
        class Mail(contact: String) : Contact(contact)
        class Telegram(contact: String) : Contact(contact)
        class Faq(contact: String) : Contact(contact)

    }
}
