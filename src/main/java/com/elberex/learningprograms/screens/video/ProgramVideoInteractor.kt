/*
 * Serves the video screen of a learning program: it turns a stored material and its interactions
 * into ComponentData, picks the playback URL and the next video, records watch statistics and
 * keeps the resume position. All providers are fetched from the application assembly when the
 * object is built, and the interactor holds no state beyond them except startTime. startSession
 * should run before updateMaterial, because every statistic record takes its start from startTime.
 * Material and program lookups go through compoundProvider, the resume moment through
 * videoSettingsProvider, and the first-video flag through keyValueStore.
 */
package com.elberex.learningprograms.screens.video

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.percentOf
import com.elberex.core.SystemExt
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasStatisticComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsRequiredComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.VideoComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.core.screens.videoplayer.exoPlayer.ExoPlayerVideoInteractor
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.learningprograms.LearnProgramContextInteractorService
import com.elberex.learningprograms.data.db.providers.LearningMaterialVideoSettingsProvider
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialVideoSettings
import com.elberex.learningprograms.services.StatusMaterialProvider

/**
 * Player interactor for program videos, building on the ExoPlayer-based base class.
 */
class ProgramVideoInteractor : ExoPlayerVideoInteractor() {

    private val userStorage = BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)

    private val statusMaterialProvider =
        BaseApp.getApplication().assembly.getInstance(StatusMaterialProvider::class.java)

    private val compoundProvider =
        BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)

    private val videoSettingsProvider =
        BaseApp.getApplication().assembly.getInstance(LearningMaterialVideoSettingsProvider::class.java)

    private val keyValueStore =
        BaseApp.getApplication().assembly.getInstance(KeyValueStore::class.java)

    private val contextService =
        BaseApp.getApplication().assembly.getInstance(LearnProgramContextInteractorService::class.java)

    /**
     * Session start in seconds; stays 0 until startSession is called and is copied into each
     * statistic written by updateMaterial.
     */
    private var startTime = 0L

    fun startSession() {
        startTime = SystemExt.currentTimeSeconds()
    }

    /**
     * Returns an empty ComponentData when no material has this id, so callers must cope with
     * missing components.
     */
    suspend fun getMaterial(id: Int): ComponentData {
        val video = compoundProvider.getMaterialByIds(id).firstOrNull()

        val items = ComponentData()

        video?.let {
            items += IdComponent(id)
            items += TitleComponent(it.name)
            items += VideoComponent(it.video)
            // Stored durations are seconds and the player works in milliseconds: a statistic
            // duration of 42 becomes 42000f, and a missing statistic gives 0f.
            items += ProgressComponent(
                userProgressMs = it.statistic?.duration?.times(other = 1000f) ?: 0f,
                videoDurationMs = it.duration * 1000
            )
            // Each interaction becomes its own nested ComponentData; when interactions is null no
            // ListComponent is added at all.
            it.interactions?.map { item ->
                val interactionItems = ComponentData()

                interactionItems += TitleComponent(item.name)
                interactionItems += IdComponent(item.id)

                // Only "mcq" and "select_image" (pointsForMcq) and "dnd" (pointsForDnd) carry
                // points; any other type gets no PointsComponent.
                when (item.type) {
                    "mcq",
                    "select_image" -> {
                        interactionItems += PointsComponent(it.pointsForMcq)
                    }
                    "dnd" -> {
                        interactionItems += PointsComponent(it.pointsForDnd)
                    }
                }

                // Marked as having a statistic only when the matching interaction statistic is
                // "completed" or "failure"; with no match the status is null, which is not in the
                // list.
                if (it.statistic?.interactions
                        ?.firstOrNull { statisticItem -> statisticItem.id == item.id }?.status in listOf("completed", "failure")
                ) {
                    interactionItems += HasStatisticComponent
                }

                interactionItems += TypeStringComponent(item.type)
                // Interactions always start at zero progress, with their own duration converted
                // from seconds to milliseconds.
                interactionItems += ProgressComponent(
                    userProgressMs = 0f,
                    videoDurationMs = item.duration * 1000f
                )
                interactionItems += VideoComponent()
                // Timestamp in seconds turned into milliseconds, for example 15 becomes 15000.
                interactionItems += TimestampComponent(item.timestamp * 1000L)
                if (item.isRequired) {
                    interactionItems += IsRequiredComponent
                }

                interactionItems
            }?.let {
                items += ListComponent(it)
            }
        }
        return items
    }

    /** Where the video at [url] of program [programId] plays from: its copy on the device once the program is downloaded. */
    fun getVideoUrl(programId: Int, url: String): String =
        contextService.getMaterialUrl(compoundProvider.getLearningProgramsByIds(programId).firstOrNull()?.downloadable, url)

    /**
     * The first id is the program id. The next material is looked up in the section-and-material
     * order built by getSortedMaterials.
     */
    fun getNextVideoId(id: Int, materialId: Int): Int? {
        val learningProgram = compoundProvider.getLearningProgramsByIds(id).firstOrNull()
        learningProgram?.let {
            val orderedMaterials = getSortedMaterials(it)
            val currentIndex =
                orderedMaterials.indexOfFirst { item -> item != null && item.id == materialId }
            val next = orderedMaterials.getOrNull(currentIndex + 1)

            // Only a following video counts; if the next material has another type, the result is
            // null rather than a later video.
            if (next != null && next.type == "video") {
                return next.id
            }
            return null
        }
        return null
    }

    /**
     * Sections are ordered by their order, then each section's light entries by theirs. Each light
     * id is resolved against the materials of all sections, and an unmatched id adds null so
     * positions stay aligned.
     */
    private fun getSortedMaterials(learningProgram: LearningProgram)
            : List<LearningProgramMaterial?> {
        val materials = mutableListOf<LearningProgramMaterial?>()
        val sections = learningProgram.sections
        val allMaterials = sections?.flatMap { section -> (section.materials ?: listOf()) }

        learningProgram.sections?.sortedBy { it.order }
            ?.forEach { section ->
                section.materialLight.sortedBy { it.order }
                    .forEach { materialLight ->
                        materials.add(allMaterials?.firstOrNull { it.id == materialLight.id })
                    }
            }

        return materials
    }

    // Every material after the first unfinished required one is locked
    private fun getLockedMaterialIds(program: LearningProgram) : List<Int> {
        // Users allowed to skip materials have nothing locked.
        if (userStorage.user.isAllowSkipMaterials) return listOf()

        var requiredFuturesBlocked = false
        val lockedMaterials = mutableListOf<Int>()
        // Materials are ordered by the order of their matching light entry; a material without one
        // compares with a null order, which compareValues sorts first.
        program.sections?.sortedBy { it.order }?.forEach { section ->
            section.materials?.sortedWith { m1, m2 ->
                val light1 = section.materialLight.firstOrNull { it.id == m1.id }
                val light2 = section.materialLight.firstOrNull { it.id == m2.id }

                compareValues(light1?.order, light2?.order)
            }
                ?.forEach { item ->
                    if (requiredFuturesBlocked) {
                        lockedMaterials += item.id
                    }
                    if (section.materialLight.firstOrNull { it.id == item.id }
                            ?.isRequired == true
                        && statusMaterialProvider.getStatusMaterial(item.statistic) !=
                        StatusMaterial.SUCCESS
                    ) {
                        requiredFuturesBlocked = true
                    }
                }
        }
        return lockedMaterials
    }

    suspend fun updateMaterial(id: Int, userDurationMs: Long, materialDurationMs: Long) {
        val userDurationSec = userDurationMs / 1000
        // Integer division drops partial seconds, so under one second of watching (for example 999
        // ms) records nothing.
        if (userDurationSec == 0L) return

        val interactionStatistic = compoundProvider.getInteractionsByMaterialId(id)

        val material = compoundProvider.getMaterialByIds(id).firstOrNull()

        // Watched time is capped at the material duration, so 150000 ms watched of a 120000 ms
        // video counts the same as a full watch.
        val percent = minOf(userDurationMs, materialDurationMs)
            .percentOf(materialDurationMs)
        val points = material?.let {
            // "fix" rating pays maxPoints only at exactly 100 percent. Other types sum the points
            // of completed interaction statistics. A missing material or missing statistics yields
            // 0.
            when (it.ratingType) {
                "fix" -> {
                    if (percent == 100f) it.maxPoints else 0
                }
                else -> {
                    interactionStatistic?.asSequence()
                        ?.filter { statisticItem -> statisticItem.status == "completed" }
                        ?.sumOf { pointsStatistic -> pointsStatistic.points }
                }
            }
        } ?: 0

        // Each call adds a new record, ending at the current time, with the percent truncated to
        // Int.
        compoundProvider.addMaterialStatistic(
            statistic = ProgramMaterialOfflineStatistic().also {
                it.id = id
                it.type = "video"
                it.startTime = startTime
                it.endTime = SystemExt.currentTimeSeconds()
                it.duration = userDurationSec
                it.points = points
                it.percent = percent.toInt()
            }
        )
    }

    fun userAllowSkip(): Boolean {
        return userStorage.user.isAllowSkipMaterials
    }

    /**
     * Uses the first section whose light entries contain the material; false when the program, its
     * sections or the entry is missing.
     */
    fun isRequiredMaterial(programId: Int, materialId: Int): Boolean {
        return compoundProvider.getLearningProgramsByIds(programId).firstOrNull()
            ?.sections
            ?.firstOrNull { section -> section.materialLight.any { it.id == materialId } }
            ?.materialLight
            ?.firstOrNull { it.id == materialId }
            ?.isRequired == true
    }

    /**
     * Stored in whole seconds, so 12345 ms is saved as 12 and read back as 12000 ms.
     */
    suspend fun setLastWatchMoment(id: Int, timeMs: Long) {
        videoSettingsProvider.addObject(
            ProgramMaterialVideoSettings(id = id, lastWatchTime = timeMs / 1000)
        )
    }

    suspend fun getLastWatchMoment(id: Int): Long {
        // 0 when no settings were saved for this material, so playback starts from the beginning.
        return videoSettingsProvider.getObject(id)?.lastWatchTime?.times(1000) ?: 0L
    }

    fun isFirstVideo(): Boolean {
        // Same key that setFirstVideoWatched sets to false.
        return keyValueStore.getBoolean("is_first_video")
    }

    fun setFirstVideoWatched() {
        keyValueStore.setBoolean("is_first_video", false)
    }

    /**
     * Program parameters come straight from compoundProvider, with null passed through.
     */
    fun getProgramParams(programId: Int): LearningProgram? {
        return compoundProvider.getLearningProgramParams(programId)
    }
}
