package com.elberex.core.screens.videoplayer.exoPlayer

import com.elberex.core.data.ComponentData
import com.elberex.screens.types.base.interactor.Interactor

/**
 * The data of a video screen: the video of an item (its [VideoComponent][com.elberex.core.data.VideoComponent],
 * title and progress) and the statistic of how long it was watched. By default there is no video
 * and nothing is recorded.
 */
open class ExoPlayerVideoInteractor : Interactor() {

    /** Interaction [interactionId] of material [materialId] as components; null when there is none. */
    open suspend fun getMaterial(materialId: Int, interactionId: Int): ComponentData? = null

    /** Records that the video of interaction [interactionId] was watched for [duration] ms. */
    open suspend fun updateStatistic(materialId: Int, interactionId: Int, duration: Long) {}
}
