/*
 * Loads categories from the repository and maps each to a CategoryModel, replacing a null name
 * with an empty string and a null order with -1.
 */
package com.elberex.tasks.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.tasks.data.models.CategoryModel
import com.elberex.tasks.services.CategoriesRepository

class GetCategoriesUseCase(
    private val repository: CategoriesRepository
) : UseCase<Unit, GetCategoriesUseCase.Result>() {
    public override suspend fun execute(args: Unit): Result {
        val result = repository.get()
            .map { CategoryModel(it.id, it.name ?: "", it.order ?: -1) }

        return Result(result)
    }

    class Result(val data: List<CategoryModel>)
}
