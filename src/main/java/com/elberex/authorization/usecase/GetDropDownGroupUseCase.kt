/*
 * Fetches one page of groups for a drop-down from the authorization API and maps them to
 * GroupItemModel rows. With a non-empty query it searches under the parent group and labels each
 * hit with its path; otherwise it loads child groups. On the first page a row for the parent group
 * comes first. An error in the response is thrown as CodeException carrying the server's code.
 */
package com.elberex.authorization.usecase

import com.elberex.authorization.data.models.GroupItemModel
import com.elberex.authorization.data.requests.GroupDto
import com.elberex.authorization.data.requests.GroupsDto
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.data.api.Meta
import com.elberex.core.services.CodeException
import com.elberex.core.toBoolean

class GetDropDownGroupUseCase(
    private val apiService: AuthRetrofitInteractorService
) : UseCase<GetDropDownGroupUseCase.Arguments, GetDropDownGroupUseCase.Result>() {

    override suspend fun execute(arguments: Arguments): Result {

        val filterByQuery = arguments.query.isNotEmpty()

        val response =
            if (filterByQuery) apiService.getGroupsByParentGroup(
                parentId = arguments.parentId,
                query = arguments.query,
                page = arguments.page
            )
            else apiService.getChildGroups(
                id = arguments.parentId,
                parentId = arguments.id,
                page = arguments.page
            )

        // This check must come before the cast below, which assumes success holds a GroupsDto once
        // error is null.
        if (response.error != null) {
            throw CodeException(response.error.code)
        }

        val data = response.success as GroupsDto

        val groups = data.groups
        // Only page 1 (or lower) gets the parent row, so later pages appended to the list do not
        // repeat it.
        val parent = if (arguments.page <= 1) data.parent else null

        return Result(
            data = listOf(
                parent?.let {
                    // The parent row shows its real name only when its id equals
                    // arguments.parentId and shows "... / " otherwise. Its checkbox is always
                    // hidden, and it is selectable when isAvailableOnRegistration converts to
                    // true.
                    GroupItemModel(
                        id = it.id,
                        title = if (it.id == arguments.parentId) it.name else "... / ",
                        path = "",
                        className = null,
                        isSelectableByUser = it.isAvailableOnRegistration.toBoolean(),
                        shouldHideCheckbox = true
                    )
                },
                *groups.map {
                    // Child rows are never selectable by the user. Their checkbox is hidden when
                    // the group has children.
                    GroupItemModel(
                        id = it.id,
                        title = it.name,
                        path = "",
                        className = if (filterByQuery) getGroupPath(it.path) else null,
                        isSelectableByUser = false,
                        shouldHideCheckbox = it.hasChildren.toBoolean()
                    )
                }.toTypedArray()
            ).filterNotNull(),
            meta = data.meta
        )
    }

    class Arguments(
        val id: Int,
        val parentId: Int,
        val page: Int,
        val query: String
    )

    class Result(
        val data: List<GroupItemModel>,
        val meta: Meta
    )

    /**
     * Joins the names with " / ", then trims whitespace and slashes. For names A and B, "A / B / "
     * becomes "A / B /" after trim() and "A / B " after trim('/'). A null or empty list gives "".
     */
    private fun getGroupPath(groups: List<GroupDto>?): String {
        var path = ""
        groups?.forEach { path = "$path${it.name} / " }
        return path.trim().trim('/')
    }
}
