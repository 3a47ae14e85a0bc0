/*
 * Reads and saves named material filters through the use cases and sends both into one replaying
 * flow. emit() drops a filter equal to the last one sent, so collectors are not redrawn when
 * nothing changed.
 */
package com.elberex.myteam.screens.materials_tab.filter

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.myteam.data.models.FilterModel
import com.elberex.myteam.usecase.GetFilterUseCase
import com.elberex.myteam.usecase.SetFilterUseCase
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/** A team material list's saved filter: [filterFlow] emits it when it is read ([request]) and when it is saved ([setFilter]). */
class FilterViewModel(
    private val setFilterUseCase: SetFilterUseCase,
    private val getFilterUseCase: GetFilterUseCase
) : ElberexViewModel() {

    /**
     * replay = 1 means a collector that starts late gets the latest filter at once.
     */
    private val filters = MutableSharedFlow<FilterModel>(replay = 1)
    val filterFlow: SharedFlow<FilterModel> = filters
    private var last: FilterModel? = null

    /** Reads the filter [name]; emits only when it differs from the last one emitted. */
    fun request(name: String) {
        viewModelScope.launch {
            // A failed read falls back to a default FilterModel, which is emitted unless it equals
            // the last one.
            val filter = runCatching { getFilterUseCase.execute(name) }.getOrDefault(FilterModel())
            emit(filter)
        }
    }

    fun setFilter(name: String, model: FilterModel) {
        viewModelScope.launch {
            // A failed save emits nothing, so the last filter stays current.
            runCatching { setFilterUseCase.execute(SetFilterUseCase.Arguments(name, model)) }
                .onSuccess { emit(model) }
        }
    }

    private suspend fun emit(filter: FilterModel) {
        // FilterModel's equality decides what counts as a repeat; last changes only here.
        if (filter == last) return
        last = filter
        filters.emit(filter)
    }
}
