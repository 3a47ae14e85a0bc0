/*
 * Loads the categories a filter can offer for a module and manager, then keeps those that match a
 * search text.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.myteam.data.model.filter.FilterSelectItem
import com.elberex.myteam.data.repository.CategoryFilterRepository

/** The categories a team material list may be filtered by. */
class GetCategoriesUseCase(private val repository: CategoryFilterRepository) :
    UseCase<GetCategoriesUseCase.Argument, List<FilterSelectItem>>() {

    /**
     * query is applied after loading and is not sent to the repository.
     */
    class Argument(val moduleId: Int, val managerId: Int, val query: String)

    /**
     * Case-insensitive substring match: "des" keeps "Design" but drops "Sales".
     */
    override suspend fun execute(args: Argument): List<FilterSelectItem> =
        repository.get(args.moduleId, args.managerId).filter { it.title.contains(args.query, ignoreCase = true) }
}
