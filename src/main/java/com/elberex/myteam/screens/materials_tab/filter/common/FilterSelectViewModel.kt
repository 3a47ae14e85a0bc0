/*
 * Holds a list screen's load state as a flow of Loading, Success with items, or Error; it starts
 * as Loading and subclasses publish later results.
 */
package com.elberex.myteam.screens.materials_tab.filter.common

import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.myteam.data.model.filter.FilterSelectItem

import kotlinx.coroutines.flow.MutableStateFlow

open class FilterSelectViewModel : ElberexViewModel() {

    sealed class Result {
        class Loading : Result()
        class Success(val items: List<FilterSelectItem>) : Result()
        class Error(val throwable: Throwable) : Result()
    }

    val state = MutableStateFlow<Result>(Result.Loading())
}
