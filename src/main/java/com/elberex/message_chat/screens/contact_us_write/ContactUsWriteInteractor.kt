/*
 * Sends a support feedback message together with a plain-text block describing the current user,
 * company, app and device. `sendFeedback` trims the subject and body and passes both to
 * `MessagesApiService` along with the text from `getUserAdditionalInfo`. That text is assembled
 * line by line from `UserStorage`, `ProfileDataProvider`, `ConfigurationManager`, the injected app
 * version and `DeviceInfoProvider`. Each line holds a label, one space and a value.
 */
package com.elberex.message_chat.screens.contact_us_write

import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.beans.ProfileDataBean
import com.elberex.core.data.db.ProfileDataProvider
import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.annotations.AppVersion
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.message_chat.data.DeviceInfoProvider
import com.elberex.message_chat.service.admin_channel.MessagesApiService
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import javax.inject.Inject

class ContactUsWriteInteractor @Inject constructor(
        private val messagesApiService: MessagesApiService,
        private val deviceInfoProvider: DeviceInfoProvider,
        private val userStorage: UserStorage,
        private val manager: ConfigurationManager,
        private val profileDataProvider: ProfileDataProvider,
        @AppVersion val appVersion: String
) : Interactor() {
    /**
     * Resolved once when the interactor is constructed, so every message it sends carries the same
     * company id.
     */
    private val companyId: Int = BaseApp.getApplication().getAssembly().getInstance(CompanyIdProvider::class.java).get()

    fun sendFeedback(subject: String, message: String): Single<BaseElberexBean<Int, Any>> {
        return messagesApiService.sendFeedback(subject.trim(), message.trim(), getUserAdditionalInfo())
    }

    /**
     * String templates render null parts as the text "null", so a missing company name gives a
     * line like "company_name [42] null".
     */
    private fun getUserAdditionalInfo(): String {
        return StringBuilder().apply {
            val user = userStorage.user
            val profileData: ProfileDataBean? = profileDataProvider.getObject(user.id)
            val companyInfo = "[${companyId}] ${manager.configuration.company?.name}"
            appendInfo("company_name", companyInfo).newLine()
            appendInfo("User_name", "${user.firstName} ${user.lastName}").newLine()
            appendInfo("User_email", user.email).newLine()
            appendInfo("User_phone", user.phone).newLine()
            appendInfo("platform", "android_platform").newLine()
            appendInfo("app_version", appVersion).newLine()
            appendInfo("login", user.login).newLine()
            // Any role other than `BOSS` is reported as "employee".
            val roleName = if (user.role == User.Role.BOSS) "manager" else "employee"
            appendInfo("role", roleName).newLine()
            appendInfo("manager_email", user.chief.email).newLine()
            // Writes one line per group, labelled with the group's own name, whose value is the id
            // and name of its `lastGroup`.
            user.groups.forEach {
                val groupInfo = "[${it.lastGroup.id}] ${it.lastGroup.name}"
                appendInfo(it.name, groupInfo).newLine()
            }
            // This is skipped entirely when the user has no stored profile data or the profile has
            // no form answers.
            profileData?.formAnswers?.forEach {
                val answerInfo = "[${it.id}] ${it.answer}"
                appendInfo(it.name, answerInfo).newLine()
            }
            // The device info is appended as-is, with no label.
            append(deviceInfoProvider.get()).newLine()
        }.toString()
    }

    private fun StringBuilder.newLine() = append("\n")

    /**
     * A null label or value is written as the text "null".
     */
    private fun StringBuilder.appendInfo(label: String?, value: String?) = append("$label $value")
}
