/*
 * Supplies the video player with data for a single interaction inside a learning material and
 * records completed views. Both methods go through the learning-programs compound provider. That
 * provider is looked up from the application assembly when the interactor is created.
 */
package com.elberex.learningprograms.screens.interactions.video

import com.elberex.core.app.BaseApp
import com.elberex.core.data.CategoryTitleComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.VideoComponent
import com.elberex.core.screens.videoplayer.exoPlayer.ExoPlayerVideoInteractor
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.InteractionOfflineStatistic

class ProgramMaterialInteractionVideoInteractor : ExoPlayerVideoInteractor() {
    private val compoundProvider = BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)

    /**
     * Returns an empty ComponentData, not null, in two cases: when no material matches materialId,
     * and when no interaction matches interactionId. Otherwise it fills the data with the
     * interaction's video, name and duration, the material id, and the material name. Playback
     * progress starts at 0.
     */
    override suspend fun getMaterial(materialId: Int, interactionId: Int): ComponentData? {
        val data = ComponentData()
        val material = compoundProvider.getMaterialByIds(materialId).firstOrNull() ?: return data
        val interaction = material.interactions
            ?.firstOrNull { it.id == interactionId }

        interaction?.run {
            data += VideoComponent(video)
            // The id component carries the material id, not the interaction id.
            data += IdComponent(materialId)
            data += TitleComponent(name)
            data += CategoryTitleComponent(material.name)
            data += ProgressComponent(0f, duration)
        }
        return data
    }

    /**
     * Always stores status "completed", whatever the duration. The given duration becomes the
     * watched time in the offline statistic that is passed to the provider.
     */
    override suspend fun updateStatistic(materialId: Int, interactionId: Int, duration: Long) {
        compoundProvider.addInteractionOfflineStatistic(
            InteractionOfflineStatistic(
                materialId = materialId,
                interactionId = interactionId,
                watchedTime = duration,
                status = "completed"
            )
        )
    }

}
