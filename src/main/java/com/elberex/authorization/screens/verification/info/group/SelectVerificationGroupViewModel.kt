/*
 * Loads groups page by page into one list and publishes it on stateFlow. A separate flow holds the
 * row last tapped, which submit hands back through navigation. A search that is too short is
 * answered locally with an empty list. The first row of the first page, when there is no search,
 * is treated as the parent group and typed accordingly.
 */
package com.elberex.authorization.screens.verification.info.group

import androidx.lifecycle.viewModelScope
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.data.models.GroupItemModel
import com.elberex.authorization.data.models.VerificationGroupModel
import com.elberex.authorization.usecase.GetDropDownGroupUseCase
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The group picker (A6): pages of the groups under the one opened (or found by a search), the
 * group above as the first row. A group with groups under it opens; a group that may be chosen
 * is marked, and submit hands it back.
 */
class SelectVerificationGroupViewModel(private val getGroups: GetDropDownGroupUseCase) : ElberexViewModel() {
    /**
     * The rows of every page loaded so far for the current parent or search.
     */
    private val items = mutableListOf<VerificationGroupModel>()
    /**
     * Result classes have no equals of their own, so each new value differs from the last and is
     * always delivered, even a second Loading.
     */
    val stateFlow = MutableStateFlow<Result>(Result.Loading())
    /**
     * null until a row is tapped.
     */
    val selectedIdFlow = MutableStateFlow<Selected?>(null)

    /** [id] the group opened under [parentId]; [search] filters the whole tree under [parentId]. */
    fun request(parentId: Int, id: Int, search: String?, page: Int) {
        viewModelScope.launch {
            // Loading is set only for the first page, so the list stays shown while later pages
            // load.
            if (page <= 1) stateFlow.value = Result.Loading()
            // A search under two characters, e.g. "a" or "", makes no request and shows an empty
            // last page.
            if (search != null && search.length < MIN_QUERY) {
                items.clear()
                stateFlow.value = Result.Success(emptyList(), true, search)
                return@launch
            }
            try {
                val result = getGroups.execute(GetDropDownGroupUseCase.Arguments(id, parentId, page, search.orEmpty()))
                // Cleared only once the reply arrives, so the old rows remain if the request
                // fails.
                if (page <= 1) items.clear()
                // isParent holds only for index 0 of page 1 with no search; every other row
                // becomes Group or Item.
                items.addAll(result.data.mapIndexed { index, item -> item.toModel(isParent = page <= 1 && index == 0 && search.isNullOrEmpty()) })
                stateFlow.value = Result.Success(items.toList(), result.meta.isLastPage, search)
            } catch (e: Throwable) {
                stateFlow.value = Result.Error(e)
            }
        }
    }

    fun onSelectItem(item: VerificationGroupModel) {
        // submit is true only for Group rows.
        selectedIdFlow.value = Selected(item, submit = item.type == VerificationGroupModel.Type.Group)
    }

    /** Hands the chosen group back to the form. */
    fun onSubmitClick(rootId: Int) {
        // Nothing happens until a row was tapped.
        val item = selectedIdFlow.value?.item ?: return
        // The result carries rootId together with the chosen group's id and name.
        navigate(AuthRouter.backVerificationGroupResult(rootId, item.id, item.name))
    }

    /**
     * The parent row is selectable according to isSelectableByUser. Any other row is selectable
     * unless shouldHideCheckbox is set, which also makes it a Group.
     */
    private fun GroupItemModel.toModel(isParent: Boolean) = VerificationGroupModel(
        id = id,
        name = title,
        path = className,
        canSelect = if (isParent) isSelectableByUser else !shouldHideCheckbox,
        type = when {
            isParent -> VerificationGroupModel.Type.Parent
            shouldHideCheckbox -> VerificationGroupModel.Type.Group
            else -> VerificationGroupModel.Type.Item
        }
    )

    /** The row last tapped; [submit] when it opens (its groups are to be loaded). */
    class Selected(val item: VerificationGroupModel, val submit: Boolean)

    sealed class Result {
        class Loading : Result()
        class Success(val items: List<VerificationGroupModel>, val isLastPage: Boolean, val searchQuery: String?) : Result()
        class Error(val throwable: Throwable) : Result()
    }

    private companion object {
        /**
         * Shortest search text that is sent to the server.
         */
        const val MIN_QUERY = 2
    }
}
