/*
 * Loads the materials assigned to one team member and publishes the outcome as a state the screen
 * collects. The state starts as Loading, and each request replaces it with Success or Error once
 * the call finishes.
 */
package com.elberex.myteam.screens.employee_details

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.CodeException
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.EmployeeMaterialDto
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The materials assigned to a team member, with their progress. */
class EmployeeDetailsViewModel @Inject constructor(private val api: MyTeamApiService) : ElberexViewModel() {

    sealed class Result {
        class Loading : Result()
        class Success(val items: List<EmployeeMaterialDto>) : Result()
        class Error(val t: Throwable) : Result()
    }

    /**
     * Starts as Loading, so the screen shows progress before the first request ends.
     */
    val stateFlow = MutableStateFlow<Result>(Result.Loading())

    /**
     * Each call starts its own coroutine, so when calls overlap, whichever finishes last sets the
     * state.
     */
    fun request(userId: Int, managerId: Int) {
        viewModelScope.launch {
            stateFlow.value = try {
                val bean = api.getEmployeeMaterials(userId, managerId)
                // A server error is thrown here so that the catch below turns it into Error, just
                // like a network failure.
                bean.error?.let { throw CodeException(it.code, it.message) }
                // A missing list becomes an empty Success, which the screen shows as an empty
                // list.
                Result.Success(bean.success.orEmpty())
            } catch (t: Throwable) {
                Result.Error(t)
            }
        }
    }
}
