/*
 * Loads the team members a filter can offer from the repository, then narrows them by a search
 * text typed on the screen.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.myteam.data.model.filter.FilterSelectItem
import com.elberex.myteam.data.repository.UserFilterRepository

/** The team members a team material list may be filtered by. */
class GetAssignedUsersUseCase(private val repository: UserFilterRepository) :
    UseCase<GetAssignedUsersUseCase.Argument, List<FilterSelectItem>>() {

    /**
     * moduleType goes to the repository with the ids, while query is only used locally.
     */
    class Argument(val moduleId: Int, val managerId: Int, val moduleType: String, val query: String)

    /**
     * This is a case-insensitive substring match on the title. For example, the query "ann" keeps
     * both "Anna" and "Joanna".
     */
    override suspend fun execute(args: Argument): List<FilterSelectItem> =
        repository.get(args.moduleId, args.managerId, args.moduleType).filter { it.title.contains(args.query, ignoreCase = true) }
}
