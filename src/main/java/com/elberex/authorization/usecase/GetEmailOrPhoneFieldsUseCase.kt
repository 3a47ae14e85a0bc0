/*
 * Builds the VerificationModel rows for the step where the user enters an email address or phone
 * number. The rows are a header, a clearable input and a skip button when verification for that
 * channel is not required. execute dispatches on the type string to one of two parallel builders,
 * which differ only in their strings and in the configuration entry they read. Both builders read
 * the configuration each time they are called.
 */
package com.elberex.authorization.usecase

import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.configuration.ConfigurationManager

class GetEmailOrPhoneFieldsUseCase(
    private val stringProvider: AuthorizationStringProvider,
    private val configurationManager: ConfigurationManager
) : UseCase<GetEmailOrPhoneFieldsUseCase.Arguments, GetEmailOrPhoneFieldsUseCase.Result>() {

    override suspend fun execute(arguments: Arguments): Result {

        // Only the exact strings "email" and "phone" produce rows. Any other type returns an empty
        // list.
        return when (arguments.type) {
            "email" -> Result(getDataForEmail())
            "phone" -> Result(getDataForPhone())
            else -> Result(listOf())
        }
    }

    /**
     * Rows are added in the order header, input, then the optional skip button. The header uses
     * the email title and subtitle, and the input carries the email hint as its subtitle.
     */
    private fun getDataForEmail(): List<VerificationModel> {
        val data = mutableListOf<VerificationModel>()

        //Header
        data.add(
            VerificationModel(
                viewType = "ui",
                titleText = stringProvider.emailTitle,
                subTitleText = stringProvider.emailSubtitle
            )
        )

        //Email input
        data.add(
            VerificationModel(
                viewType = "text_input",
                titleText = "",
                subTitleText = stringProvider.emailInputHint,
                extInputType = "clearable"
            )
        )

        //Если подтверждение не обязательно, то добавим кнопку для пропуска этого шага
        val showSkipButton =
            configurationManager.configuration.credentialsSettings?.email?.isRequiredForVerification() != 1
        // The skip button is added unless the email setting's isRequiredForVerification() returns
        // exactly 1. A missing credentialsSettings or email entry gives null, so the button is
        // added.
        if (showSkipButton) {
            data.add(
                VerificationModel(
                    viewType = "skip_btn",
                    titleText = stringProvider.skipText,
                    subTitleText = "",
                    extInputType = ""
                )
            )
        }

        return data
    }

    /**
     * Mirrors getDataForEmail with the phone strings and phone setting. The MutableList it returns
     * is passed to Result, whose field is typed as a read-only List.
     */
    private fun getDataForPhone(): MutableList<VerificationModel> {
        val data = mutableListOf<VerificationModel>()

        //Header
        data.add(
            VerificationModel(
                viewType = "ui",
                titleText = stringProvider.phoneTitle,
                subTitleText = stringProvider.phoneSubtitle
            )
        )

        //Phone input
        data.add(
            VerificationModel(
                viewType = "text_input",
                titleText = "",
                subTitleText = stringProvider.phoneInputHint,
                extInputType = "clearable"
            )
        )

        //Если подтверждение не обязательно, то добавим кнопку для пропуска этого шага
        val showSkipButton =
            configurationManager.configuration.credentialsSettings?.phone?.isRequiredForVerification() != 1
        // The same rule applies to the phone setting: any value other than 1, including null from
        // a missing entry, adds the skip button.
        if (showSkipButton) {
            data.add(
                VerificationModel(
                    viewType = "skip_btn",
                    titleText = stringProvider.skipText,
                    subTitleText = "",
                    extInputType = ""
                )
            )
        }
        return data
    }

    class Arguments(
        val type: String
    )

    class Result(
        val data: List<VerificationModel>
    )
}
