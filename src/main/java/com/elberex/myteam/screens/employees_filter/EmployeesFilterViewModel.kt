/*
 * Builds the group filter tree in the shared GroupFilterRepository and flattens it into rows for
 * the screen. load() starts from an empty tree and lets BuildGroupTreeHelper fill the root group.
 * It then recurses into each group with subgroups, checks the groups chosen before, and publishes
 * the rows. toggle() and clear() change row states in place and publish again, and selectedIds()
 * reads the checks back from the repository.
 */
package com.elberex.myteam.screens.employees_filter

import androidx.lifecycle.viewModelScope
import com.elberex.core.data.FilterState
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.myteam.screens.employees_filter.filters_repositories.helpers.BuildGroupTreeHelper
import com.elberex.myteam.screens.employees_filter.filters_repositories.repository.group.GroupFilterBody
import com.elberex.myteam.screens.employees_filter.filters_repositories.repository.group.GroupFilterRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The groups of a manager's team as a tree of choices; the rows are the groups, each followed by its subgroups. */
class EmployeesFilterViewModel @Inject constructor(private val repository: GroupFilterRepository) : ElberexViewModel() {

    sealed class Result {
        class Loading : Result()
        class Success(val rows: List<GroupFilterBody>) : Result()
        class Error(val t: Throwable) : Result()
    }

    /**
     * Starts as Loading, so a collector sees the loading state before the first load ends.
     */
    val state = MutableStateFlow<Result>(Result.Loading())

    fun load(managerId: Int, selected: List<Int>) {
        viewModelScope.launch {
            // A failure in clearing, building or reading rows becomes an Error. Nothing is
            // published in between, so the screen stays loading until the whole tree is built.
            state.value = try {
                // The repository is a singleton, so the tree left by an earlier filter screen is
                // dropped before building.
                repository.clear()
                build(GroupFilterRepository.ROOT_ID, managerId)
                // Every row whose idUur is in selected is checked. Ids of groups missing from the
                // new tree simply match nothing.
                rows().forEach { if (it.idUur in selected) it.filterState = FilterState.CHECKED }
                Result.Success(rows())
            } catch (t: Throwable) {
                Result.Error(t)
            }
        }
    }

    fun toggle(row: GroupFilterBody) {
        // Flips between CHECKED and UNCHECKED; any state other than CHECKED becomes CHECKED.
        row.filterState = if (row.filterState == FilterState.CHECKED) FilterState.UNCHECKED else FilterState.CHECKED
        // A new Success object is needed for the StateFlow to emit, since the rows change in place
        // and Success has identity equality.
        state.value = Result.Success(rows())
    }

    fun clear() {
        // Unchecks every row. The team list sees nothing until Apply.
        rows().forEach { it.filterState = FilterState.UNCHECKED }
        state.value = Result.Success(rows())
    }

    /**
     * Reads the checks from the repository's tree rather than from the rows.
     */
    fun selectedIds(): List<Int> = repository.selectedIds()

    /** Loads the groups under [groupId], then the subgroups of each, under a root of its own. */
    private suspend fun build(groupId: Int, managerId: Int) {
        BuildGroupTreeHelper(groupId, managerId).build()
        // Only real groups with subgroups get a root of their own and are built, depth first;
        // "users in group" nodes and a null idUur are skipped. For example, root, then group 5
        // with subgroups: addRoot(5), build(5), then 5's subgroups the same way.
        children(groupId).filter { it.hasChildren && !it.isParentInList }.mapNotNull { it.idUur }.forEach {
            repository.addRoot(it)
            build(it, managerId)
        }
    }

    /**
     * Finds the top-level node whose data id is groupId and maps the nodes after its first to
     * their data. An unknown groupId gives an empty list.
     */
    private fun children(groupId: Int): List<GroupFilterBody> =
        repository.fetch().root().firstOrNull { it.data().id == groupId }?.drop(1)?.map { it.data() }.orEmpty()

    /**
     * The groups in tree order: each group's subgroups follow it. A group's "users of" row, listed
     * beside the group and again under its own root, shows once.
     */
    private fun rows(groupId: Int = GroupFilterRepository.ROOT_ID): List<GroupFilterBody> = children(groupId).flatMap { row ->
        listOf(row) + (row.idUur?.takeIf { row.hasChildren && !row.isParentInList }?.let { rows(it) } ?: emptyList())
    }.distinctBy { it.idUur to it.isParentInList }
}
