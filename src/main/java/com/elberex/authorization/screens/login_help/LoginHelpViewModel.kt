/*
 * Holds the help rows in a StateFlow that starts empty and is filled when request succeeds.
 */
package com.elberex.authorization.screens.login_help

import com.elberex.authorization.data.models.SupportItemModel
import com.elberex.authorization.usecase.GetSupportDataUseCase
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onSuccess
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The login help rows, from the company configuration. */
class LoginHelpViewModel(private val getSupportData: GetSupportDataUseCase) : ElberexViewModel() {
    /**
     * Private mutable state behind the read-only items.
     */
    private val itemsState = MutableStateFlow<List<SupportItemModel>>(emptyList())
    val items: StateFlow<List<SupportItemModel>> = itemsState

    fun request() {
        // Asks for the password restore row. Only success is handled, so a failure leaves the list
        // as it was.
        getSupportData(GetSupportDataUseCase.Argument(showRestorePassword = true))
            .onSuccess { itemsState.value = it.list }
    }
}
