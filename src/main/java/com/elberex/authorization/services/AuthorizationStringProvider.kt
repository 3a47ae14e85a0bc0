/*
 * Wraps resource lookups for the authorization rows. Nothing is cached: every getter and function
 * calls getString on the injected Context each time, so the text always comes from that context's
 * current resources.
 */
package com.elberex.authorization.services

import android.content.Context
import com.elberex.authorization.R
import javax.inject.Inject

/** The texts of the authorization screens' rows. */
class AuthorizationStringProvider @Inject constructor(private val context: Context) {
    /**
     * Texts of the e-mail step: title, subtitle and input hint.
     */
    val emailTitle: String get() = context.getString(R.string.auth_info_email_screen_title_text)
    val emailSubtitle: String get() = context.getString(R.string.auth_info_email_screen_subtitle_text)
    val emailInputHint: String get() = context.getString(R.string.auth_info_email_placeholder_text)
    /**
     * The same three texts for the phone step.
     */
    val phoneTitle: String get() = context.getString(R.string.auth_info_phone_screen_title_text)
    val phoneSubtitle: String get() = context.getString(R.string.auth_info_phone_screen_subtitle_text)
    val phoneInputHint: String get() = context.getString(R.string.auth_info_phone_placeholder_text)
    /**
     * Titles of the code step, one per channel.
     */
    val codeEmailTitle: String get() = context.getString(R.string.auth_info_code_email_title_text)
    val codePhoneTitle: String get() = context.getString(R.string.auth_info_code_phone_title_text)
    /**
     * One code hint for both channels, taken from the e-mail code placeholder.
     */
    val codeInputHint: String get() = context.getString(R.string.auth_info_email_code_placeholder_text)
    /**
     * Button texts of the code step.
     */
    val codeText: String get() = context.getString(R.string.auth_info_code_button)
    val skipText: String get() = context.getString(R.string.auth_info_skip_button)

    /** "The code was sent to [input]". */
    fun getCodeSubtitle(input: String): String = context.getString(R.string.auth_recover_pass_code_send_to_hint_text, input)

    /**
     * Texts of the profile info step.
     */
    fun getInfoTitle(): String = context.getString(R.string.auth_info_user_title_text)
    fun getInfoSubtitle(): String = context.getString(R.string.auth_info_user_subtitle_text)
    fun getInfoFirstNameHint(): String = context.getString(R.string.auth_info_user_first_name_hint)
    fun getInfoLastNameHint(): String = context.getString(R.string.auth_info_user_last_name_hint)
    /**
     * The same string that FormScreen puts on its send button.
     */
    fun getContinueText(): String = context.getString(R.string.auth_info_user_next_button)
    /**
     * Texts for password recovery and the support options.
     */
    fun getRestorePassButtonText(): String = context.getString(R.string.auth_restore_password_button)
    fun getChatWithSupportText(): String = context.getString(R.string.auth_chat_with_support_text)
    fun getEmailToSupportText(): String = context.getString(R.string.auth_email_to_support_text)
    fun getFaqText(): String = context.getString(R.string.auth_faq_text)
    fun getTelegramText(): String = context.getString(R.string.auth_telegram_text)
    fun getSupportTitleText(): String = context.getString(R.string.auth_support_title_text)
}
