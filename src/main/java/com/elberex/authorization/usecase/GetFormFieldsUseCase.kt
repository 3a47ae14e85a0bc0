/*
 * Builds the rows for a server-defined verification form: one "ui" header titled from the module
 * description, then one "text_input" row per question fetched from the auth service. Sections are
 * ordered by their order value, and questions within each section by theirs, so the rows come out
 * grouped section by section.
 */
package com.elberex.authorization.usecase

import com.elberex.authorization.FormModuleDescription
import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.common_utils.usecase.UseCase

class GetFormFieldsUseCase(
    private val authInteractorService: AuthRetrofitInteractorService,
    private val formModuleDescription: FormModuleDescription
) : UseCase<Unit, GetFormFieldsUseCase.Result>() {

    override suspend fun execute(args: Unit): Result {
        val fields = authInteractorService.form()
        val result = arrayListOf<VerificationModel>()
        result += VerificationModel(
            viewType = "ui",
            titleText = formModuleDescription.title,
            subTitleText = "",
            fieldType = ""
        )
        // If the response has no sections, the result holds only the header row.
        fields.success.sections
            ?.sortedBy { it.order }
            ?.forEach { section ->
                section.questions
                    .sortedBy { it.order }
                    .forEach { field ->
                        result += VerificationModel(
                            viewType = "text_input",
                            titleText = "",
                            subTitleText = field.name.orEmpty(),
                            fieldType = "form",
                            fieldValue = field.value.orEmpty(),
                            extInputType = if (field.type == "dropdown") "dropdown" else "clearable",
                            hint = field.hint,
                            groupId = field.id
                        )
                    }
            }
        return Result(result)
    }

    class Result(val data: List<VerificationModel>)
}
