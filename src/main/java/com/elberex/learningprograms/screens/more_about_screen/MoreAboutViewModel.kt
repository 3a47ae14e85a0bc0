package com.elberex.learningprograms.screens.more_about_screen

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.learningprograms.data.LearningItemId
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

internal class MoreAboutViewModel(
    internal val repository: LearningItemsRepository,
    private val networkStateProvider: NetworkStateProvider
) : ElberexViewModel() {
    /**
     * The last request is replayed, so one made before getLearningItem's collector has
     * subscribed (it subscribes on the IO dispatcher) still loads the item.
     */
    private val requestFlow = MutableSharedFlow<Boolean>(
        replay = 1,
        extraBufferCapacity = 0
    )

    // Every request reloads the item; a missing item on a strict request fails the flow.
    suspend fun getLearningItem(
        moduleId: Int,
        id: Int,
        contentType: String
    ): Flow<LearningItemModel> = requestFlow.mapNotNull { required ->
        repository.getItem(moduleId, LearningItemId[contentType, id])
            ?: if (required) throw IllegalStateException() else null
    }.flowOn(Dispatchers.IO)

    /**
     * Only ever emits true, so from here a missing item always fails the flow rather than being
     * skipped.
     */
    fun requestContent() {
        viewModelScope.launch {
            requestFlow.emit(true)
        }
    }

    /**
     * Read fresh from the provider on each access; nothing is cached here.
     */
    val isOnline: Boolean get() = networkStateProvider.isConnected
}
