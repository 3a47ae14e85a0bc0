/*
 * Builds the ordered list of VerificationModel rows for the code-entry step of phone or email
 * verification. The list holds a header, a clearable code input and, when allowed, a skip button.
 * The header title depends on the channel, and its subtitle is built from the value the user
 * entered. Whether the skip button appears is read from the configuration's credential settings
 * for the matching channel at the moment execute runs.
 */
package com.elberex.authorization.usecase

import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.configuration.ConfigurationManager

class GetCodeFieldsUseCase(
    private val stringProvider: AuthorizationStringProvider,
    private val configurationManager: ConfigurationManager
) : UseCase<GetCodeFieldsUseCase.Arguments, GetCodeFieldsUseCase.Result>() {

    /**
     * Any type other than "phone" is handled as email, both for the header title and for the
     * skip-button check.
     */
    override suspend fun execute(arguments: Arguments): Result {

        val data = mutableListOf<VerificationModel>()

        //Header
        data.add(
            VerificationModel(
                viewType = "ui",
                titleText = if (arguments.type == "phone") stringProvider.codePhoneTitle else stringProvider.codeEmailTitle,
                subTitleText = stringProvider.getCodeSubtitle(arguments.input)
            )
        )

        //Code input
        data.add(
            VerificationModel(
                viewType = "text_input",
                titleText = "",
                subTitleText = stringProvider.codeInputHint,
                extInputType = "clearable"
            )
        )

        // The skip button is shown unless isRequiredForVerification() returns exactly 1. If
        // credentialsSettings or the channel entry is missing, the safe calls yield null, which is
        // also not 1, so the button appears.
        val showSkipButton =
            if (arguments.type == "phone") {
                configurationManager.configuration.credentialsSettings?.phone?.isRequiredForVerification() != 1
            } else {
                configurationManager.configuration.credentialsSettings?.email?.isRequiredForVerification() != 1
            }

        //Если подтверждение не обязательно, то добавим кнопку для пропуска этого шага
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

        return Result(data)
    }

    class Arguments(
        val type: String,
        val input: String
    )

    class Result(
        val data: List<VerificationModel>
    )
}
