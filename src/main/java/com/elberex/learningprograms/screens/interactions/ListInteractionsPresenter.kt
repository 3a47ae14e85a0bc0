/*
 * Each time the screen shows, the presenter loads the material off the main thread and passes its
 * interaction items, sorted by timestamp, to the view, while taps are routed by type. The work
 * runs in its own MainScope, which is started from showed and cancelled in destroy.
 */
package com.elberex.learningprograms.screens.interactions

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.screens.video.ProgramVideoInteractor
import com.elberex.screens.types.base.presenter.Presenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * The interactions of a program's video in the order the video reaches them, each with its type,
 * the points it gives and whether it is answered. A tap opens one as its pop-up does (a clip, or
 * a question to answer); the list is read again each time it shows, and a question answered from
 * it leads back to the video, opened anew.
 */
class ListInteractionsPresenter @Inject constructor() :
    Presenter<LearningProgramsRouter, ListInteractionsView, ProgramVideoInteractor, ListInteractionsScreenArguments>() {

    private val scope = MainScope()

    override fun showed() {
        super.showed()
        scope.launch {
            // The read runs on the IO dispatcher, and the result comes back to the main thread
            // before the view is touched.
            val material = withContext(Dispatchers.IO) { interactor.getMaterial(arguments.materialId) }
            // A missing list becomes empty; items without a timestamp get a null key, which
            // sortedBy puts first.
            view.showInteractions(material.get<ListComponent>()?.items.orEmpty().sortedBy { it.get<TimestampComponent>()?.timeMs })
        }
    }

    fun onInteractionClick(item: ComponentData) {
        // An item without an id is ignored.
        val id = item.get<IdComponent>()?.id ?: return
        when (item.get<TypeStringComponent>()?.type) {
            "video" -> router.startMaterialInteractionVideo(arguments.materialId, id, arguments.analytic)
            "dnd" -> router.startMaterialInteractionDnd(arguments.materialId, id, true, ::onAnswered)
            else -> router.startMaterialInteractionMcq(arguments.materialId, id, true, ::onAnswered)
        }
    }

    /** A question answered from the list: the video opens again, anew, to read its answered interactions. */
    private fun onAnswered(isNeedChangeFragment: Boolean) {
        if (!isNeedChangeFragment) return
        back()
        router.goBackToVideo(arguments.programId, arguments.materialId, arguments.analytic)
    }

    override fun destroy() {
        // Cancelling first stops a pending load from reaching the view after the screen is gone.
        scope.cancel()
        super.destroy()
    }
}
