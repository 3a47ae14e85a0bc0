/*
 * Holds the rows of the profile info step in one list that paging fills and sending reads. request
 * replaces or extends the list and emits a snapshot of it. send builds the request body from the
 * rows' current inputs and picks. Both report on dataFlow, whose last value is replayed to a new
 * collector.
 */
package com.elberex.authorization.screens.verification

import androidx.lifecycle.viewModelScope
import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.authorization.usecase.GetInfoFieldsUseCase
import com.elberex.core.data.api.ProfileBean
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.CodeException
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The profile info step (A6): pages of rows (the names, a group picker per group to choose), and
 * sending the filled names and chosen groups.
 */
class VerificationViewModel(
    private val getInfoFields: GetInfoFieldsUseCase,
    private val api: AuthRetrofitInteractorService
) : ElberexViewModel() {
    /**
     * Shared by request and send: when sending, each row's input and picked group are read from
     * here.
     */
    private val items = mutableListOf<VerificationModel>()
    val dataFlow = MutableSharedFlow<Result>(replay = 1)

    /** Page 1 starts the rows again; later pages are added before the closing button. */
    fun request(page: Int) {
        viewModelScope.launch {
            try {
                val result = getInfoFields.execute(GetInfoFieldsUseCase.Arguments(page))
                // Page 1 or lower starts from an empty list.
                if (page <= 1) items.clear()
                // Any "btn" row is dropped before the new page is appended, so a button left from
                // an earlier page does not end up between two pages.
                items.removeAll { it.formType == "btn" }
                items.addAll(result.data)
                // A copy is emitted so later changes to items don't alter a list already handed
                // out. A reply without meta counts as the last page.
                dataFlow.emit(Result.Success(items.toList(), result.meta?.isLastPage ?: true))
            } catch (e: Throwable) {
                dataFlow.emit(Result.Error(e))
            }
        }
    }

    fun send() {
        viewModelScope.launch {
            try {
                val body = JsonObject().apply {
                    // Only the first row of each name type is used, and a missing row leaves that
                    // property out of the body.
                    items.firstOrNull { it.type == ProfileBean.FIELD_FIRST_NAME }?.let { addProperty("firstname", it.input) }
                    items.firstOrNull { it.type == ProfileBean.FIELD_LAST_NAME }?.let { addProperty("lastname", it.input) }
                    add("groups", JsonArray().apply {
                        // Each group row sends its picked id, or its own groupId when nothing was
                        // picked.
                        items.filter { it.type == ProfileBean.FIELD_GROUPS }.forEach { add(it.dropDownSelectedId ?: it.groupId) }
                    })
                }
                val response = api.saveInfo(body)
                response.error?.let { throw CodeException(it.code, it.message) }
                // isSended tells the screen the info was saved; the current rows go along
                // unchanged.
                dataFlow.emit(Result.Success(items.toList(), isLastPage = true, isSended = true))
            } catch (e: Throwable) {
                dataFlow.emit(Result.Error(e))
            }
        }
    }

    sealed class Result {
        class Success(val data: List<VerificationModel>, val isLastPage: Boolean, val isSended: Boolean = false) : Result()
        class Error(val t: Throwable) : Result()
    }
}
