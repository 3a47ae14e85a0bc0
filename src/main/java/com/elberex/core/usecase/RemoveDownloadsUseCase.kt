/*
 * Deletes through the download service binder either the downloadable itself or the queue entry
 * found by its id and type.
 */
package com.elberex.core.usecase

import android.content.Context
import com.elberex.downloadable.DownloadService
import com.elberex.learningprograms.data.db.tables.LearningProgram
import javax.inject.Inject

/** Removes downloaded learning programs: their files ([removeFiles]) or only their queued downloads. */
class RemoveDownloadsUseCase @Inject constructor(private val context: Context) {

    fun execute(downloads: List<LearningProgram>, removeFiles: Boolean) {
        val binder = DownloadService.binder(context)
        // Programs with a null downloadable are skipped, and removeFiles picks the same deletion
        // for every program.
        downloads.mapNotNull { it.downloadable }.forEach { content ->
            if (removeFiles) binder.delete(content) else binder.delete(binder.getDownloadableFromQueue(content.id, content.type))
        }
    }
}
