/*
 * Drives a long-read screen: request loads a material and then each page's content off the main
 * thread, and publishes Loading, Success or Error through stateFlow. While the user reads, page
 * progress only grows and is mirrored into a map keyed by page uuid. onPause sends that map
 * together with the seconds spent since the last onResume. Leaving by back first removes fetched
 * files on IO and only then sets canGoBack, while onCleared repeats the removal and sends a close
 * event.
 */
package com.elberex.learningprograms.screens.longread2

import androidx.lifecycle.viewModelScope
import com.elberex.common_api.data.model.FileModel
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.usecase.RemoveFileUseCase
import com.elberex.learningprograms.data.model.LongReadPageModel
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.learningprograms.usecase.GetLongReadContentUseCase
import com.elberex.learningprograms.usecase.GetLongReadMaterialUseCase
import com.elberex.learningprograms.usecase.UpdateLongReadPageStatisticUseCase
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class LongReadViewModel(
    private val getMaterialUseCase: GetLongReadMaterialUseCase,
    private val getLongReadContentUseCase: GetLongReadContentUseCase,
    private val updateLongReadPageUseCase: UpdateLongReadPageStatisticUseCase,
    private val analyticTracker: LearningProgramsAnalyitcService,
    private val removeFileUseCase: RemoveFileUseCase
) : ElberexViewModel() {

    /**
     * Starts as Loading. request replaces it once, with Success, or with Error if loading the
     * material itself throws.
     */
    val stateFlow: MutableStateFlow<State> = MutableStateFlow(State.Loading())
    /**
     * Becomes true only after onBackPressed has finished removing files; nothing here sets it back
     * to false.
     */
    val canGoBack = MutableStateFlow(false)

    /**
     * Reset by onResume, so each pause reports only the time since the latest resume.
     */
    private var startTime = System.currentTimeMillis()
    private val removeOnDestroy = mutableListOf<FileModel>()
    /**
     * Holds fractions from 0 to 1, one per page whose content loaded. Loading and progress
     * callbacks write it while onPause reads it on IO, hence a concurrent map.
     */
    private val progressByUuid: MutableMap<String, Float> = ConcurrentHashMap<String, Float>()

    fun request(materialId: Int) {
        viewModelScope.launch {
            try {
                val longreadMaterial = withContext(Dispatchers.IO) {
                    getMaterialUseCase.execute(GetLongReadMaterialUseCase.Arguments(materialId))
                }

                val pages = longreadMaterial.longReadPages
                withContext(Dispatchers.IO) {
                    // A page whose content fails to load is skipped, the rest still load
                    pages.forEach { page ->
                        try {
                            val result = getLongReadContentUseCase.execute(
                                GetLongReadContentUseCase.Arguments(
                                    file = page.file,
                                    images = page.images
                                )
                            )
                            // Stored only after the content call returns, so a page that failed
                            // has no entry and its progress is never reported.
                            progressByUuid[page.uuid] = page.progress
                            page.content = result.content
                            if (result.justDownloaded) {
                                removeOnDestroy.add(page.file)
                                removeOnDestroy.addAll(page.images)
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
                // Opens at the first page not fully read: with progress 1, 0.4, 0 that is the
                // second page's order. When every page is at 1 the screen falls back to 0.
                val currentPage = pages.find { it.progress != 1f }
                stateFlow.emit(
                    State.Success(
                        title = longreadMaterial.title,
                        pages = pages,
                        page = currentPage?.order ?: 0,
                        canSkip = longreadMaterial.allowSkipMaterials
                    )
                )
            } catch (t: Throwable) {
                stateFlow.emit(State.Error(t))
            }
        }
    }

    fun onFinishClick(materialId: Int) {
        analyticTracker.sendLongreadFinishedEvent()
        viewModelScope.launch {
            navigate(Navigation.Back())
        }
    }

    fun onPageProgressChanged(materialId: Int, item: LongReadPageModel, progress: Float) {
        // Progress never goes down: with the item at 0.6, a report of 0.4 is dropped and 0.8 is
        // kept in both the page and the map.
        progress.takeIf { it > item.progress }?.let { greaterThan ->
            item.progress = greaterThan
            progressByUuid[item.uuid] = greaterThan
        }
    }

    fun onResume(materialId: Int) {
        startTime = System.currentTimeMillis()
    }

    fun onPause(materialId: Int) {
        // started even when the screen closes right after its pause, which clears this scope
        viewModelScope.launch(Dispatchers.IO, CoroutineStart.ATOMIC) {
            // Whole seconds, truncated: 90500 ms gives 90.
            val spent =
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime).toInt()
            // Sends every loaded page's progress, including pages that have not changed since the
            // last pause.
            updateLongReadProgress(materialId, spent, progressByUuid)
        }
    }

    fun onNextPageClick(materialId: Int) {
        analyticTracker.sendLongreadChangePageEvent()
    }

    /** The screen closed (also by Finish, which skips [onBackPressed]): its fetched files go too. */
    override fun onCleared() {
        analyticTracker.sendLongreadCloseEvent()
        removeFileUseCase.backPressedWork()
        super.onCleared()
    }

    private suspend fun updateLongReadProgress(
        materialId: Int,
        spentTime: Int,
        uuidToPercent: Map<String, Float>
    ) {
        // Fractions become truncated percents, so 0.756 gives 75 and 1.0 gives 100. The call gets
        // a new map built from the current values.
        updateLongReadPageUseCase.execute(
            UpdateLongReadPageStatisticUseCase.Arguments(
                materialId = materialId,
                spentTime = spentTime,
                percentsByUuid = uuidToPercent.mapValues { (_, value) -> (value * 100).toInt() }
                    .toMutableMap()
            )
        )
    }

    fun onBackPressed() {
        viewModelScope.launch {
            // Files are removed before canGoBack is set, so the screen does not leave while
            // removal is still running.
            withContext(Dispatchers.IO) {
                removeFileUseCase.backPressedWork()
            }
            canGoBack.emit(true)
        }
    }

    /**
     * Success.page carries the order value of the page to open, and canSkip copies the material's
     * allowSkipMaterials.
     */
    sealed class State {
        class Loading : State()
        class Success(
            val title: String,
            val canSkip: Boolean,
            val pages: List<LongReadPageModel>,
            val page: Int
        ) : State()

        class Error(val throwable: Throwable) : State()
    }
}
