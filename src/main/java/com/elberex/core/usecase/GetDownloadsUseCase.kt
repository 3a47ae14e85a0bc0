/*
 * Lists stored download programs and keeps those with at least one quality the download service
 * reports as downloaded. Each kept program's downloadable is then pointed at that quality.
 */
package com.elberex.core.usecase

import android.content.Context
import com.elberex.common_utils.usecase.UseCase
import com.elberex.downloadable.DownloadService
import com.elberex.learningprograms.data.db.providers.LearningProgramsProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import javax.inject.Inject

/**
 * The learning programs downloaded to the device, each with its downloadable in the quality it
 * is downloaded in.
 */
class GetDownloadsUseCase @Inject constructor(
    private val context: Context,
    private val programsProvider: LearningProgramsProvider
) : UseCase<Unit, List<LearningProgram>>() {

    override suspend fun execute(args: Unit): List<LearningProgram> {
        val binder = DownloadService.binder(context)
        return programsProvider.downloadList.mapNotNull { program ->
            program.recalculateDownloadable()
            // Programs whose downloadable is null after recalculation are dropped.
            val content = program.downloadable ?: return@mapNotNull null
            // Takes the first downloaded entry in qualities order: with qualities [A, B] and only
            // B downloaded, B is chosen; if none is downloaded, the program is dropped.
            val quality = content.qualities.firstOrNull { binder.isDownloaded(content.getForQuality(it)) } ?: return@mapNotNull null
            program.also { content.setQuality(quality) }
        }
    }
}
