/*
 * Resolves localized UI strings for the profile screens from Android resources through the
 * injected Context. Fixed labels and hints come from parameterless getters. Status and error
 * messages go through getString(Texts), and getStringByErrorCode maps server error codes onto
 * those same Texts values. The download-status helpers insert caller-supplied sizes or counts into
 * format strings, and @Singleton shares one instance per injection scope.
 */
package com.elberex.profile.utils

import android.content.Context
import com.elberex.core.string
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.profile.R
import com.elberex.profile.screens.edit.Texts
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProfileResourceManager @Inject constructor(
    private val configurationManager: ConfigurationManager,
    private val context: Context
) : IResourceManager {

    override fun getLogin(): String {
        return context.string(R.string.profile_login)
    }

    override fun getPassword(): String {
        return context.string(R.string.profile_password_text)
    }

    override fun getPhone(): String {
        return context.string(R.string.profile_phone_text)
    }

    override fun getEmail(): String {
        return context.string(R.string.profile_email_text)
    }

    /**
     * Reads through Context.getString rather than the string extension that the neighbouring
     * getters use.
     */
    override fun getEmailHint(): String {
        return context.getString(R.string.profile_enter_new_email)
    }

    override fun getPasswordHint(): String {
        return context.string(R.string.profile_password_hint)
    }

    override fun getGroup(): String {
        return context.string(R.string.profile_group_section_name_hint_text)
    }

    /**
     * Runs inside context.resources.run, so getString here is Resources.getString and not this
     * method; any Texts value without a branch yields an empty string instead of throwing.
     */
    override fun getString(text: Texts): String =
        context.resources.run {
            when (text) {
                Texts.PROFILE_WAS_CHANGED -> getString(R.string.profile_success_updated_toast_text)
                Texts.ERROR_SAVING_PROFILE -> getString(R.string.profile_savin_error_hint_text)
                Texts.ERROR_OF_NETWORK -> getString(R.string.common_internet_connect_error_alert_text)
                Texts.ERROR_OF_MAINTENANCE -> getString(R.string.common_error_maintenance_text)
                Texts.ERROR_INCORRECT_PASSWORD -> getString(R.string.auth_not_all_password_conditions_are_met_text)
                Texts.ERROR_PASSWORD_IS_NOT_NEW -> getString(R.string.common_pass_same_previous_2005_error)
                Texts.ERROR_PASSWORD_MATCHES_LOGIN_OR_EMAIL -> getString(R.string.common_pass_as_login_2006_error)
                Texts.PASSWORD_HINT -> getString(R.string.profile_password_hint)
                Texts.USER_WRONG_PASSWORD -> getString(R.string.common_incorrect_password_error)
                else -> ""
            }
        }

    /**
     * Maps numeric error codes to Texts and resolves them through getString(Texts). Any unlisted
     * code, such as 500, falls back to the generic saving-error message. For example, 2015 yields
     * the wrong-password text, while 2004 yields the unmet-password-conditions text.
     */
    override fun getStringByErrorCode(code: Int) = when (code) {
        1000 -> getString(Texts.ERROR_OF_MAINTENANCE)
        2005 -> getString(Texts.ERROR_PASSWORD_IS_NOT_NEW)
        2006 -> getString(Texts.ERROR_PASSWORD_MATCHES_LOGIN_OR_EMAIL)
        2004 -> getString(Texts.ERROR_INCORRECT_PASSWORD)
        2015 -> getString(Texts.USER_WRONG_PASSWORD)
        else -> getString(Texts.ERROR_SAVING_PROFILE)
    }

    /**
     * fullSize is taken as an already formatted string and substituted into the resource's format
     * placeholder.
     */
    fun getDownloadString(fullSize: String) = context.string(R.string.profile_training_download_text, fullSize)

    /**
     * Arguments go to the format string in order, downloadedSize first and then fullSize; the HD
     * and SD variants differ only in the resource they use.
     */
    fun getDownloadPausedHdString(
        downloadedSize: String,
        fullSize: String
    ) = context.string(
        R.string.profile_download_paused_hd_text,
        downloadedSize,
        fullSize
    )

    fun getDownloadPausedSdString(
        downloadedSize: String,
        fullSize: String
    ) = context.string(
        R.string.profile_download_paused_text,
        downloadedSize,
        fullSize
    )

    fun getDownloadInQueueString(fullSize: String) = context.string(
        R.string.profile_download_in_queue_text,
        fullSize
    )

    fun getDownloadedString(fullSize: String) = context.string(R.string.profile_downloaded_text, fullSize)

    fun getDownloadedSdString(fullSize: String) = context.string(R.string.profile_downloaded_sd_text, fullSize)

    fun getDownloadedHdString(fullSize: String) = context.string(
        R.string.profile_downloaded_hd_text,
        fullSize
    )

    fun getDownloadingString(
        downloadedSize: String,
        fullSize: String
    ) = context.string(
        R.string.profile_downloading_text,
        downloadedSize,
        fullSize
    )

    fun getDownloadingHdString(downloadedSize: String, fullSize: String) =
        context.string(
            R.string.profile_downloading_hd_text,
            downloadedSize,
            fullSize
        )

    /**
     * count is passed as an Int format argument, so the resource needs an integer placeholder.
     */
    fun getDownloading(count: Int) = context.string(
        R.string.common_downloads_downloading_d_text,
        count
    )

    /**
     * The remaining getters return fixed common labels and download-status texts and take no
     * arguments.
     */
    fun getDownloaded() = context.string(R.string.common_downloaded_push_text)

    fun getDeleteAll() = context.string(R.string.common_delete_all_button)

    fun getCancelAll() = context.string(R.string.common_cancel_all_button)

    fun getUpdate() = context.string(R.string.common_update_button)

    fun getInQueue() = context.string(R.string.common_download_status_queue)

    fun getOnPause() = context.string(R.string.common_downloads_on_pause_text)

    fun getProblemWithDownload() =
        context.string(R.string.common_downloads_problem_with_download_error)

    fun getProblemNoSpace() = context.string(R.string.common_downloads_no_free_space_on_device_error)

    fun getUnavailable() = context.string(R.string.common_unavailable_text)
}
