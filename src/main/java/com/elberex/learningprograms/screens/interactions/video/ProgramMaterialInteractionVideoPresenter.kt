/*
 * Runs an interaction's clip on the ExoPlayer presenter base. The clip is loaded on IO, its title
 * is shown and sent with the start analytics event, and playback starts from position 0. When
 * playback ends, the statistic is written before the end dialog appears, and the dialog's continue
 * only goes back.
 */
package com.elberex.learningprograms.screens.interactions.video

import com.elberex.core.data.TitleComponent
import com.elberex.core.data.VideoComponent
import com.elberex.core.screens.videoplayer.exoPlayer.ExoPlayerVideoPresenter
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * Plays the clip of a video interaction; at its end the pass is recorded (completed, with the
 * time watched) and a dialog leads back to the material's video.
 */
class ProgramMaterialInteractionVideoPresenter @Inject constructor(
    private val analyticService: LearningProgramsAnalyitcService,
) : ExoPlayerVideoPresenter<LearningProgramsRouter, ProgramMaterialInteractionVideoAndroidView, ProgramMaterialInteractionVideoInteractor, ProgramMaterialInteractionVideoScreenArguments>() {

    override fun viewCreated() {
        super.viewCreated()
        scope.launch {
            val clip = withContext(Dispatchers.IO) { interactor.getMaterial(arguments.materialId, arguments.interactionId) }
            val title = clip?.get<TitleComponent>()?.title
            view.setTitle(title)
            analyticService.sendVideoStartLearnInteractionEvent(arguments.interactionId, title, arguments.analyticData)
            // A missing clip or a missing URL shows a playback error instead. The start event has
            // already been sent, with a null title when the clip is missing.
            clip?.get<VideoComponent>()?.video?.url?.let { view.play(it, 0) } ?: view.showPlaybackError()
        }
    }

    override fun onVideoEnded(durationMs: Long) {
        scope.launch {
            // The played duration is passed on so that the interactor can store the time watched.
            withContext(Dispatchers.IO) { interactor.updateStatistic(arguments.materialId, arguments.interactionId, durationMs) }
            view.showVideoEndDialog()
        }
    }

    fun onDialogContinueClick() {
        back()
    }
}
