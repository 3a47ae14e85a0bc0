/*
 * Backs the trajectory details screen with Flows driven by private Boolean trigger shared flows.
 * request, getNodesList and getNextNode each wrap a trigger in a custom Flow whose collector reads
 * the repository on every emission. requestContent fetches the module and fires the item trigger
 * with true. The item collector then publishes favorite state, the review prompt and updatedAt,
 * and a non-null updatedAt drives getNodesUpdatesList to fetch nodes and fire the node-list
 * trigger. requestAnyData re-reads stored item and nodes with false.
 */
package com.elberex.learningprograms.screens.details_trajectory

import androidx.lifecycle.viewModelScope
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportModel
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportRepository
import com.elberex.commonresources.data.api.Image
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.learningTrackFavorite
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.model.LearningItemNextNodeModel
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.data.models.LearningNodeModel
import com.elberex.learningprograms.data.repository.LearningItemCommentsCountRepository
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import com.elberex.learningprograms.screens.details_trajectory.model.CommentsUiModel
import com.elberex.learningprograms.screens.details_trajectory.model.ReviewUiModel
import com.elberex.learningprograms.screens.reviews.short_review_dialog.ShortReviewDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class TrajectoryDetailsViewModel(
    internal val repository: LearningItemsRepository,
    private val favoritesService: FavoritesService,
    private val moduleProvider: ModuleDescriptionProvider,
    private val supportRepository: SupportRepository,
    private val isNewEntityRepository: IsNewEntityRepository,
    internal val commentsCountRepository: LearningItemCommentsCountRepository
) : ElberexViewModel() {

    /**
     * onFavoriteClick sets this before its service call, and it is overwritten from the item's
     * isFavorite whenever the item is re-read.
     */
    val favoritesFlow = MutableStateFlow(false)

    val commentsFlow = MutableStateFlow<CommentsUiModel?>(null)

    /**
     * Stays null until a true trigger finds a finished item with review data, then keeps the last
     * prompt.
     */
    val reviewFlow =
        MutableStateFlow<ReviewUiModel?>(null)


    /**
     * Has no replay or buffer, so an emit with no active collector of request() is dropped and is
     * not delivered later.
     */
    private val requestFlow = MutableSharedFlow<Boolean>()
    /**
     * NodesUpdatesFlowCollector emits true after a node fetch and requestAnyData emits false.
     * Collectors of getNodesList re-read nodes on either value.
     */
    internal val requestNodesFlow = MutableSharedFlow<Boolean>()

    /**
     * Null until the item is first read. As a StateFlow it skips equal values, so re-reading an
     * item whose updatedAt is still 42 fetches no nodes.
     */
    internal val requestUpdatedAtFlow = MutableStateFlow<Int?>(null)

    /**
     * requestContent emits true and requestNextNode emits false, and the next-node lookup treats
     * both alike.
     */
    private val requestNextNodeFlow = MutableSharedFlow<Boolean>()

    /**
     * Each collection builds its own RequestFlowCollector, and flowOn moves the repository reads
     * to the IO dispatcher.
     */
    fun request(moduleId: Int, id: Int): Flow<LearningItemModel> {
        return RequestFlow(requestFlow, this, moduleId, id)
            .flowOn(Dispatchers.IO)
    }

    fun showReviewDialog(
        programId: Int,
        moduleId: Int,
        contentType: String,
        reviewCount: Int,
        isFinishedEntity: Boolean,
        isFeedbackAvailable: Boolean,
        isFeedbackCommentAvailable: Boolean,
        isAnotherUserFeedbackAvailable: Boolean,
        isNewReview: Boolean
    ) {
        // The dialog reports only the chosen rating. Every other value is captured here and
        // forwarded to the edit-review route.
        val dialog = ShortReviewDialog { rating ->
            navigate(
                LearningProgramsRouter.toEditReviewScreen(
                    rating,
                    programId,
                    contentType,
                    moduleId,
                    reviewCount,
                    isFinishedEntity,
                    isFeedbackAvailable,
                    isFeedbackCommentAvailable,
                    isAnotherUserFeedbackAvailable,
                    isNewReview,
                )
            )
        }
        dialog(dialog)
    }

    /**
     * Has no flowOn. The collector switches to IO itself for the fetch, while the emit to
     * requestNodesFlow runs in the collecting context.
     */
    fun getNodesUpdatesList(moduleId: Int, id: Int): Flow<Unit> {
        return requestUpdatedAtFlow.filterNotNull()
            .let { flow -> NodesUpdatesFlow(flow, this, moduleId, id) }
    }

    fun getNodesList(moduleId: Int, id: Int): Flow<List<LearningNodeModel>> {
        return NodesListFlow(requestNodesFlow, this, moduleId, id).flowOn(Dispatchers.IO)
    }

    /**
     * Like request(), each collection gets its own collector, with lookups on IO.
     */
    fun getNextNode(moduleId: Int, id: Int): Flow<LearningItemNextNodeModel> {
        return NextNodeFlow(
            requestNextNodeFlow,
            this,
            moduleId,
            id
        ).flowOn(Dispatchers.IO)
    }

    /**
     * Publishes the new state before calling the service. A missing module description gives an
     * empty title, and a missing deadline sends 0 for both time and warning.
     */
    fun onFavoriteClick(moduleId: Int, it: LearningItemModel, value: Boolean) {
        viewModelScope.launch {
            favoritesFlow.emit(value)
            val moduleDescription = moduleProvider.getModuleDescription(moduleId)
            val bean = learningTrackFavorite(
                it.id,
                it.name,
                moduleId,
                moduleDescription?.title.orEmpty(),
                it.image?.let { img -> Image(img.origin.url) },
                it.category.id,
                it.category.name,
                it.deadline?.time ?: 0L,
                it.deadline?.warning ?: 0L,
                value
            )
            favoritesService.updateFavorite(bean)
        }
    }

    /**
     * Re-reads stored data without fetching. False keeps RequestFlowCollector from publishing a
     * review prompt or throwing when no item is stored.
     */
    fun requestAnyData() {
        viewModelScope.launch {
            requestFlow.emit(false)
            requestNodesFlow.emit(false)
        }
    }

    /**
     * The two launches run independently: the next-node trigger fires at once, while the item
     * trigger waits for the module fetch.
     */
    fun requestContent(moduleId: Int, id: Int) {
        viewModelScope.launch {
            requestNextNodeFlow.emit(true)
        }
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) { repository.fetch(moduleId) }
                // Skipped when fetch throws, so a failed fetch is only logged and the item
                // collectors get no trigger.
                requestFlow.emit(true)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    /**
     * Emits false, which the next-node collector handles the same as true.
     */
    fun requestNextNode() {
        viewModelScope.launch(Dispatchers.Main) {
            requestNextNodeFlow.emit(false)
        }
    }

    /**
     * Cold flow: each collection reads the repository's support value again on IO.
     */
    fun requestSupport(): Flow<SupportModel> {
        return flow {
            emit(supportRepository.support)
        }.flowOn(Dispatchers.IO)
    }

    /**
     * update() runs only when addIsNew returns true, and any error is only logged.
     */
    fun clearIsNew(moduleId: Int, id: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val isNew = isNewEntityRepository.addIsNew(
                    moduleId,
                    id,
                    "trajectory")
                if (isNew) {
                    isNewEntityRepository.update()
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    /**
     * Runs RequestCommentsCount as the coroutine body in the view model's scope, passing the item
     * id, this view model and the module id.
     */
    fun requestCommentsCount(moduleId: Int, id: Int) {
      viewModelScope.launch(
          block = RequestCommentsCount(id, this, moduleId)
      )
    }
}
