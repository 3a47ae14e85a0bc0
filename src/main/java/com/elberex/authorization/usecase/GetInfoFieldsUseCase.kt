/*
 * Assembles one page of the profile verification screen from the server's root groups. The first
 * page (any page number of 1 or less) starts with a title row. When stored verification requires a
 * first or last name, that page also gets two prefilled name inputs. Every page then lists a
 * required dropdown for each returned group whose id verification storage holds, and ends with a
 * continue button. The response meta is passed back with the rows so the caller can request
 * further pages.
 */
package com.elberex.authorization.usecase

import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.data.api.Meta
import com.elberex.core.data.api.ProfileBean
import com.elberex.core.data.user.UserStorage

class GetInfoFieldsUseCase(
    private val authInteractorService: AuthRetrofitInteractorService,
    private val verificationStorage: UserVerificationStorage,
    private val stringProvider: AuthorizationStringProvider,
    private val userStorage: UserStorage,
) : UseCase<GetInfoFieldsUseCase.Arguments, GetInfoFieldsUseCase.Result>() {

    override suspend fun execute(args: Arguments): Result {
        val response = authInteractorService.getRootGroups(args.page)
        val result = arrayListOf<VerificationModel>()
        // Throws if the response carries no success body; the second !! in the return relies on
        // this one having passed.
        val groupResponse = response.success!!.groups
        if (args.page <= 1) {
            result.addAll(
                listOf(
                    VerificationModel(
                        viewType = "ui",
                        titleText = stringProvider.getInfoTitle(),
                        subTitleText = stringProvider.getInfoSubtitle(),
                        fieldType = "",
                    ),
                )
            )

            // Both name rows are added together when either name field is required, so requiring
            // only the last name still shows the first name input.
            if (verificationStorage.contains(ProfileBean.FIELD_FIRST_NAME)
                || verificationStorage.contains(ProfileBean.FIELD_LAST_NAME)) {
                val verificationUser = userStorage.user
                // Positional arguments; each name is prefilled from the stored user, and the two
                // trailing flags are true only when that name is non-empty.
                val nameFields = listOf(
                    VerificationModel(
                        "text_input",
                        "",
                        stringProvider.getInfoFirstNameHint(),
                        ProfileBean.FIELD_FIRST_NAME,
                        verificationUser.firstName,
                        "clearable",
                        null,
                        null,
                        verificationUser.firstName.isNotEmpty(),
                        verificationUser.firstName.isNotEmpty(),
                    ),
                    VerificationModel(
                        "text_input",
                        "",
                        stringProvider.getInfoLastNameHint(),
                        ProfileBean.FIELD_LAST_NAME,
                        verificationUser.lastName,
                        "clearable",
                        null,
                        null,
                        verificationUser.lastName.isNotEmpty(),
                        verificationUser.lastName.isNotEmpty(),
                    )
                )
                result.addAll(nameFields)
            }
        }

        val fieldsByGroupId = groupResponse.map {
            VerificationModel(
                viewType = "text_input",
                titleText = "",
                groupId = it.id,
                fieldType = ProfileBean.FIELD_GROUPS,
                subTitleText = it.name,
                fieldValue = "",
                extInputType = "dropdown",
                isRequired = true
            )
        }.filter {
            // Groups whose id is not in the verification set are dropped; for example, groups 1, 2
            // and 3 with stored ids {2} leave only the row for group 2.
            verificationStorage.getGroupsIdsForVerification().contains(it.groupId)
        }
        result.addAll(fieldsByGroupId.toList())
        // Appended on every page, so a page 2 result is its group rows followed by another
        // continue button.
        result.add(
            VerificationModel(
                viewType = "btn",
                titleText = stringProvider.getContinueText(),
                subTitleText = "",
                fieldType = ""
            )
        )

        return Result(
            result,
            response.success!!.meta
        )
    }

    class Arguments(
        val page: Int
    )

    class Result(
        val data: List<VerificationModel>,
        val meta: Meta?
    )
}
