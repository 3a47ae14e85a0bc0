package com.elberex.learningprograms.services.repo

import com.elberex.categories.data.successOrThrow
import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.data.api.LearningProgramsApi
import com.elberex.learningprograms.data.api.response.MaterialStatisticDto
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider

/** The programs of module [moduleId] between the device and the server. */
class LearningProgramCompoundRepository(private val moduleId: Int) {
    private val api = BaseApp.getApplication().assembly.getInstance(LearningProgramsApi::class.java)
    private val provider = BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)

    /** Sends the statistics made on the device; once the server has them they are no longer offline. */
    suspend fun sendStatistics() {
        val offline = provider.getOfflineStatistics()
        if (offline.isEmpty()) return
        api.sendStatistics(moduleId, offline.map(::MaterialStatisticDto)).successOrThrow()
        provider.onStatisticsSent(offline)
    }
}
