/*
 * The presenter runs the video screen in three stages. First, viewCreated loads the material and
 * its saved position on the IO dispatcher, then passes the title, the markers and the resolved URL
 * to the view. Next, the player callbacks onProgressChanged and onVideoEnded update the
 * watched-time counter and the set of opened interactions. Finally, each trip to an interaction
 * screen sits between hided and showed, and saveProgress writes the position and watched time on
 * an IO coroutine. All this state lives only in the presenter, so a new presenter starts again
 * from zero watched time and no opened pop-ups.
 */
package com.elberex.learningprograms.screens.video

import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasStatisticComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsRequiredComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.VideoComponent
import com.elberex.core.screens.videoplayer.exoPlayer.ExoPlayerVideoPresenter
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * Plays a program's video from where the user stopped it, with its interactions marked on the
 * bar: reaching one pauses the video for its pop-up (a clip to watch or skip, or a question).
 * When the screen hides, the position is kept and the part watched stored as the material's
 * statistic; at the end the next material opens when it is a video. A required video can't be
 * left for the next one before it is watched to the end, unless the user may skip materials.
 */
class ProgramVideoPresenter @Inject constructor(
    private val analyticService: LearningProgramsAnalyitcService,
) : ExoPlayerVideoPresenter<LearningProgramsRouter, ProgramVideoAndroidView, ProgramVideoInteractor, ProgramVideoScreenArguments>() {

    /**
     * The material's ListComponent items. The list stays empty until viewCreated has loaded them,
     * so no pop-up can fire before loading finishes.
     */
    private var interactions: List<ComponentData> = emptyList()
    /**
     * Ids of interactions whose pop-up was opened in this presenter's life. Because of this set,
     * each interaction pauses the video at most once, even if the user seeks back before it;
     * onVideoEnded also checks required interactions against it.
     */
    private val shown = mutableSetOf<Int>()
    /**
     * The sum of the forward steps between progress ticks that are 1 to 2000 ms long. For example,
     * ticks at 10000 and then 11000 add 1000, while a seek from 11000 to 60000 or any backward
     * jump adds nothing.
     */
    private var watchedMs = 0L
    /**
     * The last position seen. viewCreated seeds it with the saved start, so the first tick after a
     * resume counts as a short step, not as a jump from zero.
     */
    private var lastPositionMs = 0L
    /** The video waits for an interaction opened from its pop-up, and plays on when the screen shows again. */
    private var resumeOnShow = false
    /** The video played to its end and has not been played again since. */
    private var videoEnded = false

    override fun viewCreated() {
        super.viewCreated()
        interactor.startSession()
        analyticService.sendVideoOpenEvent()
        scope.launch {
            // Both lookups run on IO one after the other. The view updates below run back in the
            // scope's own context.
            val material = withContext(Dispatchers.IO) { interactor.getMaterial(arguments.materialId) }
            val start = withContext(Dispatchers.IO) { interactor.getLastWatchMoment(arguments.materialId) }
            view.setTitle(material.get<TitleComponent>()?.title)
            interactions = material.get<ListComponent>()?.items.orEmpty()
            // Only interactions with a timestamp get a marker. onProgressChanged treats a missing
            // timestamp as Long.MAX_VALUE, so such interactions never pause the video either.
            view.setMarkers(interactions.mapNotNull { it.get<TimestampComponent>()?.timeMs })
            if (interactions.isEmpty()) view.hideMenuInteractions() else view.showMenuInteractions()
            analyticService.sendVideoStartLearnEvent(arguments.materialId, material.get<TitleComponent>()?.title, arguments.analytic)
            lastPositionMs = start
            // With no video URL nothing plays. Otherwise the URL is resolved for the program on IO
            // and played from the saved start.
            material.get<VideoComponent>()?.video?.url
                ?.let { view.play(withContext(Dispatchers.IO) { interactor.getVideoUrl(arguments.programId, it) }, start) }
        }
    }

    /** Counts the time watched, and pauses at the first interaction reached that is not answered yet. */
    override fun onProgressChanged(positionMs: Long) {
        val step = positionMs - lastPositionMs
        if (step in 1..2000) watchedMs += step
        // A backward jump means the user rewound, so an end reached earlier no longer counts as
        // finished when the screen hides.
        if (positionMs < lastPositionMs) videoEnded = false
        lastPositionMs = positionMs
        // Takes the first interaction in list order that meets three conditions: it has an id, its
        // pop-up has not been opened yet, and it has no statistic. Its timestamp must also have
        // been reached.
        val interaction = interactions.firstOrNull {
            val id = it.get<IdComponent>()?.id ?: return@firstOrNull false
            id !in shown && !it.contains(HasStatisticComponent) && (it.get<TimestampComponent>()?.timeMs ?: Long.MAX_VALUE) <= positionMs
        } ?: return
        // The filter above passes only interactions that carry an IdComponent.
        val id = interaction.get<IdComponent>()!!.id
        // The id is recorded before pausing, so the next tick at the same position does not open
        // the pop-up again.
        shown += id
        view.pause()
        // Type "video" gets the clip pop-up. Any other type, or none, gets the question pop-up
        // with its points, which are 0 when absent.
        when (val type = interaction.get<TypeStringComponent>()?.type) {
            "video" -> view.showVideoPopup(interaction.get<TitleComponent>()?.title.orEmpty(), id)
            else -> view.showThinkPopup(id, type, interaction.get<PointsComponent>()?.points ?: 0)
        }
    }

    /** The pop-up's choice: watch the clip ("video"), answer the question (its type), or skip (null). */
    fun onStartInteraction(interactionId: Int, type: String?) {
        // The flag is set only when an interaction screen opens. A skip resumes the video at once
        // instead.
        resumeOnShow = type != null
        // "dnd" opens drag-and-drop. Every other non-null type, including question types, opens
        // the multiple-choice screen.
        when (type) {
            null -> view.resume()
            "video" -> router.startMaterialInteractionVideo(arguments.materialId, interactionId, arguments.analytic)
            "dnd" -> router.startMaterialInteractionDnd(arguments.materialId, interactionId)
            else -> router.startMaterialInteractionMcq(arguments.materialId, interactionId, false)
        }
    }

    fun onShowMenuClick() {
        router.startMaterialListInteraction(arguments.materialId, arguments.programId, arguments.analytic)
    }

    override fun showed() {
        super.showed()
        // The flag is cleared before resuming, so later showings of the screen do not restart a
        // video the user paused.
        if (resumeOnShow) {
            resumeOnShow = false
            view.resume()
        }
    }

    override fun hided() {
        // The progress is saved before the superclass handles hiding. If the video reached its end
        // and was not rewound, position 0 is stored.
        saveProgress(ended = videoEnded)
        super.hided()
    }

    override fun onVideoEnded(durationMs: Long) {
        // Counts the last stretch up to the end, under the same 1 to 2000 ms rule as the progress
        // ticks.
        val step = durationMs - lastPositionMs
        if (step in 1..2000) watchedMs += step
        lastPositionMs = durationMs
        videoEnded = true
        // Progress is stored before any navigation below.
        saveProgress(ended = true)
        // A required interaction counts as unmet when its id is not among the pop-ups opened in
        // this presenter's life.
        val required = interactions.any { it.contains(IsRequiredComponent) && it.get<IdComponent>()?.id !in shown }
        if (required && !interactor.userAllowSkip()) {
            view.showTrainingNotFinishedToast()
            return
        }
        // When there is no next video, the screen goes back.
        val next = interactor.getNextVideoId(arguments.programId, arguments.materialId)
        if (next != null) router.startMaterialVideoScreen(arguments.programId, next, arguments.analytic) else back()
    }

    /** Keeps where the video is (its start again once it ended) and stores the time watched. */
    private fun saveProgress(ended: Boolean = false) {
        val materialId = arguments.materialId
        // An ended video stores 0, so it opens from its start next time.
        val position = if (ended) 0 else view.positionMs
        // The view values and the counter are read here, before the coroutine starts, so the IO
        // block never touches the view.
        val duration = view.durationMs
        val watched = watchedMs
        scope.launch(Dispatchers.IO) {
            interactor.setLastWatchMoment(materialId, position)
            // An unknown duration (0) stores only the position.
            if (duration > 0) interactor.updateMaterial(materialId, watched, duration)
        }
    }
}
