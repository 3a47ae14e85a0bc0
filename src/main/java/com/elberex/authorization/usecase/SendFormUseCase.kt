/*
 * Builds the answers body from FormDropDownRepository and posts it. The form the server sends back
 * becomes rows for the verification list: a header row titled from FormModuleDescription, then
 * every question as a text input row. A server error is thrown as a CodeException before the form
 * is read. A missing form gives only the header, with isAccepted false.
 */
package com.elberex.authorization.usecase

import com.elberex.authorization.FormModuleDescription
import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.screens.verification.form.form_dropdown.FormDropDownRepository
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.core.services.CodeException
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Sends the registration form's answers (the first one kept for each question). The server
 * answers with the form again: [Result.isAccepted] when it took it, else the questions it refused
 * carry their error as the hint (after the form's header row).
 */
class SendFormUseCase(
    private val api: AuthRetrofitInteractorService,
    private val answers: FormDropDownRepository,
    private val formModuleDescription: FormModuleDescription
) {
    suspend operator fun invoke(): Result {
        val body = JsonObject().apply {
            add("answers", JsonArray().apply {
                answers.fetch().forEach { (id, values) ->
                    add(JsonObject().apply {
                        addProperty("id", id)
                        // A question with no values is sent with an empty string, and any values
                        // after the first are dropped.
                        addProperty("value", values.firstOrNull().orEmpty())
                    })
                }
            })
        }
        val response = api.sendForm(body)
        response.error?.let { throw CodeException(it.code, it.message) }
        val form = response.success
        val header = VerificationModel(viewType = "ui", titleText = formModuleDescription.title)
        // Sections are sorted by their order and then questions within each section. So every
        // question of a section with order 1 comes before any of a section with order 2, whatever
        // the questions' own orders.
        val data = listOf(header) + form?.sections.orEmpty().sortedBy { it.order }.flatMap { section ->
            section.questions.sortedBy { it.order }.map { field ->
                VerificationModel(
                    viewType = "text_input",
                    subTitleText = field.name.orEmpty(),
                    fieldType = "form",
                    fieldValue = field.value.orEmpty(),
                    extInputType = if (field.type == "dropdown") "dropdown" else "clearable",
                    hint = field.error ?: field.hint,
                    groupId = field.id
                ).apply { hasError = field.error != null }
            }
        }
        // Only the value 1 counts as accepted; 0, any other value or a missing form give false.
        return Result(data, form?.isAccepted == 1)
    }

    class Result(val data: List<VerificationModel>, val isAccepted: Boolean)
}
