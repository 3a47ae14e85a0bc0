/*
 * Loads one page of answer options for a form drop-down question and maps them to
 * FormDropDownItemModel. It marks the options whose title matches answers stored earlier in
 * FormDropDownRepository under this question id. It also reports whether the returned page is the
 * last one.
 */
package com.elberex.authorization.usecase

import com.elberex.authorization.data.models.FormDropDownItemModel
import com.elberex.authorization.screens.verification.form.form_dropdown.FormDropDownRepository
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.common_utils.usecase.UseCase

class GetFormDropDownFieldsUseCase(
    private val authInteractorService: AuthRetrofitInteractorService,
    private val selectionRepository: FormDropDownRepository
) :
    UseCase<GetFormDropDownFieldsUseCase.Arguments, GetFormDropDownFieldsUseCase.Result>() {

    override suspend fun execute(arguments: Arguments): Result {
        val response =
            authInteractorService.getFormDropDownItems(
                id = arguments.id,
                page = arguments.page,
                query = arguments.query
            )

        val success = response.success
        val data = success?.availableAnswers

        // A missing answer list gives an empty result, and a null answer value becomes an empty
        // title.
        val mappedData = data?.map {
            FormDropDownItemModel(
                id = it.id,
                title = it.value ?: ""
            )
        } ?: emptyList()

        //Отмечаем ответы, которые уже были выбраны для этого вопроса ранее
        val pastSelectedAnswers = selectionRepository.fetch()[arguments.id]
        pastSelectedAnswers?.let { pastAnswers ->
            mappedData.filter { pastAnswers.contains(it.title) }.forEach {
                // This toggles the flag rather than setting it, acting on the freshly mapped
                // models that match a stored answer.
                it.isSelected = !it.isSelected
            }
        }

        // The page is the last one when currentPage equals pagesCount. For example, page 3 of 3
        // gives true and page 2 of 3 gives false.
        val isLastPage = success.meta.pagination.currentPage == success.meta.pagination.pagesCount
        return Result(mappedData, isLastPage)
    }

    class Arguments(
        val id: Int,
        val page: Int,
        val query: String
    )

    class Result(
        val data: List<FormDropDownItemModel>,
        val isLastPage: Boolean
    )
}
