/*
 * Fetches how many team answers wait for a manager's review and publishes it on countFlow. Each
 * request runs in viewModelScope, and any failure sets the count back to -1.
 */
package com.elberex.myteam.screens.materials_tab.material_list.check_widget

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.myteam.usecase.GetCheckCountUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** How many answers of the team wait for the manager's review (-1 until known or when it can't be read). */
class CheckWidgetViewModel(private val getCheckCountUseCase: GetCheckCountUseCase) : ElberexViewModel() {

    val countFlow = MutableStateFlow(-1)

    fun request(managerId: Int) {
        viewModelScope.launch {
            countFlow.value = try {
                getCheckCountUseCase.execute(managerId)
            } catch (t: Throwable) {
                -1
            }
        }
    }
}
