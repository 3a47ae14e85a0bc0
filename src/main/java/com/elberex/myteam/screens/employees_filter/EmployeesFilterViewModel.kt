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

/** The groups of a manager's team as a tree of choices; the rows are the tree's nodes under the root group. */
class EmployeesFilterViewModel @Inject constructor(private val repository: GroupFilterRepository) : ElberexViewModel() {

    sealed class Result {
        class Loading : Result()
        class Success(val rows: List<GroupFilterBody>) : Result()
        class Error(val t: Throwable) : Result()
    }

    val state = MutableStateFlow<Result>(Result.Loading())

    fun load(managerId: Int, selected: List<Int>) {
        viewModelScope.launch {
            state.value = try {
                repository.clear()
                BuildGroupTreeHelper(GroupFilterRepository.ROOT_ID, managerId).build()
                rows().forEach { if (it.idUur in selected) it.filterState = FilterState.CHECKED }
                Result.Success(rows())
            } catch (t: Throwable) {
                Result.Error(t)
            }
        }
    }

    fun toggle(row: GroupFilterBody) {
        row.filterState = if (row.filterState == FilterState.CHECKED) FilterState.UNCHECKED else FilterState.CHECKED
        state.value = Result.Success(rows())
    }

    fun clear() {
        rows().forEach { it.filterState = FilterState.UNCHECKED }
        state.value = Result.Success(rows())
    }

    fun selectedIds(): List<Int> = repository.selectedIds()

    private fun rows(): List<GroupFilterBody> = repository.fetch().root().flatMap { it.drop(1) }.map { it.data() }
}
