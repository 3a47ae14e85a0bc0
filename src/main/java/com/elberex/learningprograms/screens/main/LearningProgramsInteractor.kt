/*
 * Reads the module's learning items from LearningItemsRepository on an IO scope and reports start,
 * success or error through a MainThreadEmitBuilder emitter. When a ByCategory filter is given, the
 * items are narrowed to that category. Every read is a child of one SupervisorJob, so cancel()
 * drops them all while later calls still work.
 */
package com.elberex.learningprograms.screens.main

import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.learningprograms.data.db.bean.ByCategory
import com.elberex.learningprograms.data.db.bean.LearningProgramsFilter
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/** The stored programs and tracks of the screen's module, read in the background. */
class LearningProgramsInteractor @Inject constructor(private val repository: LearningItemsRepository) : Interactor() {

    /**
     * A failing read does not cancel its siblings, and cancelChildren leaves the scope usable for
     * new reads.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(job + Dispatchers.IO)

    /** Reads the items ([ByCategory]: of one category) and hands them to [emitter]. */
    fun getLearningPrograms(emitter: MainThreadEmitBuilder.Emitter<List<LearningItemModel>>, vararg filters: LearningProgramsFilter): Job {
        // Read on the calling thread, before the background work starts.
        val moduleId = screen.module.id
        // Only the first ByCategory filter counts; filters of other types are ignored.
        val categoryId = filters.filterIsInstance<ByCategory>().firstOrNull()?.categoryId
        // The returned Job lets a caller stop this one read.
        return scope.launch {
            emitter.emitStart()
            // With categoryId 5, only items whose category id is 5 are delivered; with no
            // category, all of them are.
            runCatching { repository.getItems(moduleId) }
                .onSuccess { items -> emitter.emitSuccess(items.filter { categoryId == null || it.category.id == categoryId }, true) }
                .onFailure { if (it is CancellationException) throw it; emitter.emitError(it) }
        }
    }

    /** Drops the reads still running; their results are not delivered. */
    fun cancel() {
        // Unlike cancelling the scope, this keeps it open for later calls.
        job.cancelChildren()
    }
}
