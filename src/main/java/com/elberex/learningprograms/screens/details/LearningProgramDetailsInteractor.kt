/*
 * Gathers everything the program page needs behind one object: stored and fetched programs,
 * favorites, new-marks, local completion records, connectivity checks and the download controls.
 * Most of the download controls pass straight through to LearnProgramContextInteractorService.
 * Every program this class returns goes through markFavorite first, so its isFavorite mirrors the
 * local favorites store. A private preferences file holds the rate-app flag.
 */
package com.elberex.learningprograms.screens.details

import android.content.Context
import android.net.ConnectivityManager
import com.elberex.core.data.ComponentData
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoritesCompoundProvider
import com.elberex.core.services.favorites.learningProgramFavorite
import com.elberex.downloadable.DownloadStatus
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.ProgressListener
import com.elberex.learningprograms.LearnProgramContextInteractorService
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic
import com.elberex.learningprograms.data.model.LearningItemNextNodeModel
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import com.elberex.learningprograms.services.repo.LearningProgramCompoundRepository
import com.elberex.learningprograms.services.repo.LearningProgramHeaderMapper
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * The data side of a program's page: the program as stored and as the server has it, its header,
 * the favorite mark, the statistics of the materials opened here, the next node of the track it
 * was opened from, and its offline download (through the app's download service).
 */
class LearningProgramDetailsInteractor @Inject constructor(
    context: Context,
    private val provider: LearningProgramsCompoundProvider,
    private val itemsRepository: LearningItemsRepository,
    private val contextService: LearnProgramContextInteractorService,
    private val favoritesService: FavoritesService,
    private val favoritesProvider: FavoritesCompoundProvider,
    private val isNewEntityRepository: IsNewEntityRepository,
) : Interactor() {

    /**
     * The file named PREFERENCES, private to the app, holds only KEY_RATE_APP_SHOWN here.
     */
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    /**
     * Looked up once; isOnCellular reads its active network on every call.
     */
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** Program [id] as stored (null: never loaded), with its favorite mark. */
    fun getProgram(id: Int): LearningProgram? =
        provider.getLearningProgramsByIds(id).firstOrNull()?.also(::markFavorite)

    /** Program [id] of module [moduleId] loaded from the server and stored, with the user's favorites as the server has them. */
    suspend fun fetchProgram(moduleId: Int, id: Int): LearningProgram {
        // A failed favorites sync is ignored so that the program still loads; markFavorite then
        // reads whatever favorites are stored locally.
        runCatching { favoritesService.fetch() }
        // A new LearningProgramCompoundRepository is made for each call for the given module, and
        // its failure propagates to the caller.
        return LearningProgramCompoundRepository(moduleId).getData(id).also(::markFavorite)
    }

    /**
     * Passes straight through to LearningItemsRepository for track trackId.
     */
    suspend fun getNextNode(moduleId: Int, trackId: Int): LearningItemNextNodeModel =
        itemsRepository.getNextNode(moduleId, trackId)

    /**
     * A new mapper is made for each call, and the header is rebuilt from the program every time it
     * is shown.
     */
    fun mapHeader(program: LearningProgram): ComponentData = LearningProgramHeaderMapper().map(program)

    suspend fun setFavorite(program: LearningProgram, favorite: Boolean) {
        // The favorite record copies the program's name, module, image, category and deadline
        // fields, with favorite as the new state.
        favoritesService.updateFavorite(
            learningProgramFavorite(
                program.id, program.name, program.moduleId, program.moduleName.orEmpty(), program.imageWide,
                program.category.id, program.category.name, program.deadlineForPassingAt,
                program.deadlineForPassingNoticeForTime, null, null, null, favorite
            )
        )
        // The flag changes only after updateFavorite returns, so a thrown error leaves the program
        // as it was.
        program.isFavorite = favorite
    }

    /** Marks program [id] as seen. */
    suspend fun clearIsNew(moduleId: Int, id: Int) {
        // update runs only when addIsNew returns true for the program in this module.
        if (isNewEntityRepository.addIsNew(moduleId, id, "learning_programs")) isNewEntityRepository.update()
    }

    /**
     * Records [material] as completed on the device (full points, one more attempt, [data] of a
     * SCORM run); it is sent with the next load of the program.
     */
    fun completeMaterial(material: LearningProgramMaterial, data: String? = null) {
        // Whole seconds since the epoch, the unit of the startTime and endTime written below.
        val now = System.currentTimeMillis() / 1000
        provider.addMaterialStatistic(ProgramMaterialOfflineStatistic().apply {
            id = material.id
            type = material.type
            status = "completed"
            // A completion always records 100 percent and the material's full points, whatever the
            // earlier statistic said.
            percent = 100
            points = material.maxPoints
            // Without a statistic, the first completion is attempt 1; after two attempts it
            // becomes 3.
            attempt = (material.statistic?.attempt ?: 0) + 1
            // An earlier start time is kept when it is positive. A missing or zero one becomes
            // now, so a first completion starts and ends at the same second.
            startTime = material.statistic?.startTime?.takeIf { it > 0 } ?: now
            endTime = now
            // New SCORM data wins; without it, the stored data is carried over.
            this.data = data ?: material.statistic?.data
        })
    }

    /** Whether the "do you like the app" prompt was offered already. */
    var isRateAppShown: Boolean
        get() = preferences.getBoolean(KEY_RATE_APP_SHOWN, false)
        set(value) = preferences.edit().putBoolean(KEY_RATE_APP_SHOWN, value).apply()

    fun isOnline(): Boolean = contextService.isOnline()

    /** Whether the device is online over mobile data. */
    @Suppress("DEPRECATION")
    fun isOnCellular(): Boolean = connectivityManager.activeNetworkInfo?.let { it.isConnected && it.type == ConnectivityManager.TYPE_MOBILE } == true

    /** Whether test [id] has a question answered with files. */
    fun hasFileQuestions(id: Int): Boolean = provider.getQuestions(id).any { it.fileUploadAllowed }

    /** Whether an attempt of material [id] made on the device waits to be sent. */
    fun hasUnsentStatistic(id: Int): Boolean = provider.getOfflineStatistics().any { it.id == id }

    fun hasFreeSpace(size: Long): Boolean = contextService.hasFreeSpace(size)

    fun getDownloadedQuality(downloadable: QualityDownloadable): String = contextService.getDownloadedQuality(downloadable)

    fun getDownloadStatus(downloadable: Downloadable): DownloadStatus = contextService.getDownloadStatus(downloadable)

    /** A material's [url], or its copy on the device when [downloadable] is downloaded. */
    fun getMaterialUrl(downloadable: QualityDownloadable?, url: String): String = contextService.getMaterialUrl(downloadable, url)

    fun getProgress(downloadable: Downloadable): Int = contextService.getActualProgressForDownloadable(downloadable)

    fun download(downloadable: Downloadable) = contextService.downloadLearnPrograms(downloadable)

    fun downloadImmediately(downloadable: Downloadable) = contextService.downloadImmediately(downloadable)

    fun pause(downloadable: Downloadable) = contextService.cancelDownload(downloadable)

    fun delete(downloadable: Downloadable) = contextService.removeLearningProgram(downloadable)

    fun registerDownloadListener(listener: ProgressListener) = contextService.registerDownloadProgressListener(listener)

    fun unregisterDownloadListener(listener: ProgressListener) = contextService.unregisterDownloadProgressListener(listener)

    private fun markFavorite(program: LearningProgram) {
        // A program counts as favorite when the local favorites store has any "learning_program"
        // entry with its id.
        program.isFavorite = favoritesProvider.getFavorites("learning_program", listOf(program.id)).isNotEmpty()
    }

    private companion object {
        const val PREFERENCES = "learning_programs"
        const val KEY_RATE_APP_SHOWN = "rate_app_shown"
    }
}
