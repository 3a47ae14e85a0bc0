/*
 * Reads the whole table of stored learning programs and keeps those that have offline packages,
 * for the list of downloads.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.j256.ormlite.dao.Dao
import javax.inject.Inject
import javax.inject.Singleton

/** The stored learning programs as a whole list. */
@Singleton
class LearningProgramsProvider @Inject constructor(daoProvider: LearnProgramsDaoProvider) {
    /**
     * Each read of downloadList queries the full table again; nothing is cached.
     */
    private val programs = daoProvider.getDao<Dao<LearningProgram, Int>, LearningProgram>(LearningProgram::class.java)

    /** The programs that have offline content to download (downloaded or not). */
    val downloadList: List<LearningProgram>
        get() = programs.queryForAll().filter { it.offline.isNotEmpty() }
}
