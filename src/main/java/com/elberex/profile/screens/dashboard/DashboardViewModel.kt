/*
 * Drives a dashboard screen by turning three trigger flows into data streams for widgets, the user
 * avatar and toolbar state, each computed on the IO dispatcher whenever its trigger emits. The
 * trigger flows keep no replay, so an emission made while nothing collects the matching getter
 * flow is lost; collectors must be active before the request methods are called. requestUpdate
 * refreshes widgets and toolbar together, while requestAnyData refreshes only the avatar. Most
 * other methods forward to the interactor.
 */
package com.elberex.profile.screens.dashboard

import androidx.lifecycle.viewModelScope
import com.elberex.common_api.data.model.FileModel
import com.elberex.core.data.Reward
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.navigation.menu.IsNewMenuProvider
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.view.results_widget.Widget
import com.elberex.myteam.data.beans.EmployeeListBean
import com.elberex.profile.screens.profile.ProfileMainInteractor
import com.elberex.user_api.data.UserRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

class DashboardViewModel(
    private val interactor: ProfileMainInteractor,
    private val userRepository: UserRepository,
    private val moduleProvider: ModuleDescriptionProvider,
    private val moduleAvailabilityProvider: ModuleAvailabilityProvider,
    private val networkProvider: NetworkStateProvider,
    private val isNewMenuProvider: IsNewMenuProvider,
) : ElberexViewModel() {
    /**
     * These triggers carry no data; each Unit makes every active collector of the matching getter
     * rerun its query.
     */
    private val requestFlow = MutableSharedFlow<Unit>()
    private val updateToolbarFlow = MutableSharedFlow<Unit>()
    private val updateAvatarFlow = MutableSharedFlow<Unit>()

    fun requestAnyData() {
        viewModelScope.launch {
            updateAvatarFlow.emit(Unit)
        }
    }

    fun requestUpdate() {
        viewModelScope.launch {
            requestFlow.emit(Unit)
            // One call to requestUpdate drives both the widget stream and the toolbar stream.
            updateToolbarFlow.emit(Unit)
        }
    }

    fun requestToolbar() {
        viewModelScope.launch {
            updateToolbarFlow.emit(Unit)
        }
    }

    fun getWidgetsFlow(): Flow<List<Widget>> {
        // Each call returns a new chain, so every collector runs its own getWidgetsAll per
        // trigger.
        return requestFlow.map {

            interactor.getWidgetsAll()
        }.flowOn(Dispatchers.IO)
    }

    fun getUserAvatar(): Flow<FileModel> {
        return updateAvatarFlow.map { userRepository.getUser().avatar }.flowOn(Dispatchers.IO)
    }

    fun getToolbarFlow(moduleId: Int): Flow<ToolbarState> {
        return updateToolbarFlow.map {
            // An unknown module maps to null, which filterNotNull drops, so that trigger produces
            // no toolbar state.
            val moduleDescription = moduleProvider.getModuleDescription(moduleId) ?: return@map null
            // Suspends in waitForUpdate before the is-new values below are read.
            isNewMenuProvider.waitForUpdate()
            val anyIsNew = isNewMenuProvider.existAnyIsNew()
            // When the messages module is unavailable, messages stays null rather than carrying a
            // zero count.
            val messages = if (moduleAvailabilityProvider.isModuleAvailable("messages")) {
                val messagesNew = isNewMenuProvider.getNewCountByType("messages")
                ToolbarState.Messages(messagesNew)
            } else {
                null
            }
            // A missing module title becomes an empty string.
            return@map ToolbarState(moduleDescription.title ?: "", anyIsNew, messages)
        }.filterNotNull().flowOn(Dispatchers.IO)
    }

    fun isOnline(): Boolean {
        return networkProvider.isConnected
    }

    fun sendRewardIsNew(reward: Reward) {
        interactor.sendRewardIsNew(reward)
    }

    fun getExternalLinkFlow(entityId: Int, url: String, useTokenIntegration: Boolean): Flow<String> {
        // The flow is cold, so is-new is cleared again on every collection, always before the link
        // is fetched.
        return flow {
            interactor.clearInfoIsNew(entityId)
            emit(interactor.getExternalLink(url, useTokenIntegration))
        }
    }

    suspend fun getEmployeeDetailArgs(id: Int): List<EmployeeListBean> {
        return interactor.getEmployeeDetailArgs(id)
    }

    suspend fun updateFavorite(entityType: String, id: Int) {
        return interactor.updateFavorite(entityType, id)
    }

    fun sendLike(id: Int, like: Int, callback: () -> Unit) {
        viewModelScope.launch {
            kotlin.runCatching {
                val result = interactor.sendLike(id, like)
                // Any success value other than 1, such as 0, is reported as a network error, and
                // the callback runs only for 1.
                if (result.success != 1) {
                    message(CommonMessage.NoNetworkError())
                } else {
                    callback.invoke()
                }
            }.onFailure {
                it.printStackTrace()
                message(CommonMessage.error(it))
            }
        }
    }

    class ToolbarState(
        val title: String,
        val isNew: Boolean,
        val messages: Messages?,
    ) {
        class Messages(val count: Int)
    }
}
