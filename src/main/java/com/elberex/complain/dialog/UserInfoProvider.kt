/*
 * Builds a newline-separated text report about the stored user. It covers company, full name,
 * contacts, platform, app version, login, role, the chief's email, one line per group and any
 * profile form answers. Each line is a key, a space and a value, and bracketed ids come before
 * names where an id exists.
 */
package com.elberex.complain.dialog

import com.elberex.core.data.db.ProfileDataProvider
import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.annotations.AppVersion
import com.elberex.core.services.configuration.ConfigurationManager

class UserInfoProvider(
    private val userStorage: UserStorage,
    private val profileDataProvider: ProfileDataProvider,
    private val manager: ConfigurationManager,
    private val companyIdProvider: CompanyIdProvider,
    @AppVersion
    private val appVersion: String
) {

    fun getUserInfo(): String {
        val stringBuilder = StringBuilder()
        val user = userStorage.user
        // Profile data is looked up by the user's id and may be null, in which case the
        // form-answer section is skipped.
        val profileData = profileDataProvider.getObject(user.id)

        stringBuilder.append(
            String.format(
                "%s %s",
                "company_name",
                String.format("[%d] %s", companyIdProvider.get(), manager.configuration.company?.name),
            )
        )
            .append('\n')

        stringBuilder.append(String.format("%s %s", "User_name", String.format("%s %s", user.firstName, user.lastName)))
            .append('\n')

        stringBuilder.append(String.format("%s %s", "User_email", user.email)).append('\n')

        stringBuilder.append(String.format("%s %s", "User_phone", user.phone)).append('\n')

        stringBuilder.append(String.format("%s %s", "platform", "android_platform")).append('\n')

        stringBuilder.append(String.format("%s %s", "app_version", appVersion)).append('\n')

        stringBuilder.append(String.format("%s %s", "login", user.login)).append('\n')

        // Only BOSS maps to "manager"; every other role is reported as "employee".
        stringBuilder.append(String.format("%s %s", "role", if (user.role == User.Role.BOSS) ("manager") else ("employee"))).append('\n')

        stringBuilder.append(String.format("%s %s", "manager_email", user.chief.email)).append('\n')

        // Each group line is keyed by the group's own name, while the value shows its lastGroup's
        // id and name.
        user.groups.forEach {
            val lastGroup = it.lastGroup
            stringBuilder.append(String.format("%s %s", it.name, String.format("[%d] %s", lastGroup.id, lastGroup.name))).append('\n')
        }

        if (profileData != null) {
            // formAnswers may be null even when profile data exists; then nothing is appended.
            profileData.formAnswers?.forEach {
                stringBuilder.append(String.format("%s %s", it.name, String.format("[%d] %s", it.id, it.answer))).append('\n')
            }
        }

        // Every line appends '\n', so a non-empty report ends with a trailing newline.
        return stringBuilder.toString()
    }
}
