/*
 * Builds the support screen list from the app configuration. An optional restore-password item
 * comes first. It is followed by a block of contact items (phone, chat, email, FAQ, Telegram, in
 * that order), each added only when its configured value is present. The block gets a title row at
 * its head and is appended only if it holds at least one contact.
 */
package com.elberex.authorization.usecase

import com.elberex.authorization.R
import com.elberex.authorization.data.models.SupportItemModel
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.configuration.ConfigurationManager

class GetSupportDataUseCase(
    val stringProvider: AuthorizationStringProvider,
    val configurationManager: ConfigurationManager
) :
    UseCase<GetSupportDataUseCase.Argument?, GetSupportDataUseCase.Result>() {

    override suspend fun execute(args: Argument?): Result {
        // True when any configured auth type is "login"; the restore-password item depends on it.
        val isSupportedLoginType = configurationManager.configuration.authTypes.firstOrNull { it.type == "login" } != null
        val phone = configurationManager.configuration.support?.phone
        val mail = configurationManager.configuration.support?.mail
        val faq = configurationManager.configuration.support?.faq
        val telegram = configurationManager.configuration.support?.telegram

        val intercomKey: String? = configurationManager.configuration.support?.intercomKey
        val intercomAppId: String? = configurationManager.configuration.support?.intercomAppId

        // The chat item needs both the key and the app id to be non-empty; one alone is not
        // enough.
        val hasCustomSupport = !intercomKey.isNullOrEmpty() && !intercomAppId.isNullOrEmpty()
        val supportBodyList = mutableListOf<SupportItemModel>()

        // A null argument counts as false, so no restore-password item is offered.
        if (isSupportedLoginType && args?.showRestorePassword == true) {
            supportBodyList.add(
                SupportItemModel(
                    type = "password",
                    name = stringProvider.getRestorePassButtonText(),
                    description = "",
                    imageRes = R.drawable.ic_restore_pass_square
                )
            )
        }

        val supportContactListBody = mutableListOf<SupportItemModel>()
        // Null and empty values are both skipped here and for mail, FAQ and Telegram; the phone
        // number is used as both name and description.
        phone?.let {
            if (it.isNotEmpty()) {
                supportContactListBody.add(
                    SupportItemModel(
                        type = "phone",
                        name = it,
                        description = it,
                        imageRes = R.drawable.ic_phone_square
                    )
                )
            }
        }
        // The chat item sits between phone and email, and its text comes from the string provider,
        // not the configuration.
        if (hasCustomSupport) {
            supportContactListBody.add(
                SupportItemModel(
                    type = "chat",
                    name = stringProvider.getChatWithSupportText(),
                    description = "",
                    imageRes = R.drawable.ic_support_chat_square
                )
            )
        }
        mail?.let {
            if (it.isNotEmpty()) {
                supportContactListBody.add(
                    SupportItemModel(
                        type = "email",
                        name = stringProvider.getEmailToSupportText(),
                        description = it,
                        imageRes = R.drawable.ic_email_square
                    )
                )
            }
        }
        faq?.let {
            if (it.isNotEmpty()) {
                supportContactListBody.add(
                    SupportItemModel(
                        type = "faq",
                        name = stringProvider.getFaqText(),
                        description = it,
                        imageRes = R.drawable.ic_info_square
                    )
                )
            }
        }
        telegram?.let {
            if (it.isNotEmpty()) {
                supportContactListBody.add(
                    SupportItemModel(
                        type = "telegram",
                        name = stringProvider.getTelegramText(),
                        description = it,
                        imageRes = R.drawable.ic_telegram_square
                    )
                )
            }
        }
        // The title row is inserted at index 0 of the contact block, ahead of the contacts, with
        // no image (0). Example: only mail configured and a null argument give [title, email]; a
        // login auth type, showRestorePassword true and no contacts give only [password].
        if (supportContactListBody.isNotEmpty()) {
            supportContactListBody.add(
                0, SupportItemModel(
                    type = "text",
                    name = stringProvider.getSupportTitleText(),
                    description = "",
                    imageRes = 0,
                )
            )
            supportBodyList.addAll(supportContactListBody)
        }
        // An empty list results when no contact is configured and no restore item applies.
        return Result(supportBodyList)
    }

    class Result(val list: List<SupportItemModel>)

    class Argument(val showRestorePassword: Boolean)

}
