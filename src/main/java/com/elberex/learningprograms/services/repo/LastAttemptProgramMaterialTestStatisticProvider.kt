/*
 * The provider holds a single process-wide slot, written when an attempt finishes and read when
 * the results grid opens.
 */
package com.elberex.learningprograms.services.repo

import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The statistic of the test attempt the user finished last, kept while the app runs, so that its
 * results grid shows that attempt (not the best one the server keeps).
 */
@Singleton
class LastAttemptProgramMaterialTestStatisticProvider @Inject constructor() {
    @Volatile
    private var lastAttempt: LearningProgramMaterialStatistic? = null

    fun setCacheLastAttempt(statistic: LearningProgramMaterialStatistic) {
        lastAttempt = statistic
    }

    /**
     * Returns null until the first attempt finishes in this process.
     */
    fun getCacheLastAttempt(): LearningProgramMaterialStatistic? = lastAttempt
}
