/*
 * Every read of list queries all TagTable rows again and maps each row's id and name into a
 * LearningProgramTag. Nothing is held between reads.
 */
package com.elberex.learningprograms.services

import com.elberex.categories.data.db.TagTable
import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.LearningProgramTag
import com.j256.ormlite.dao.Dao
import javax.inject.Inject

/** The tags stored on the device (of every learning module), as programs' tags with their current names. */
class TagsCache @Inject constructor(daoProvider: LearnProgramsDaoProvider) {
    /**
     * The DAO is looked up once, when the cache is built.
     */
    private val dao: Dao<TagTable, String> = daoProvider.getDao(TagTable::class.java)

    val list: List<LearningProgramTag>
        get() = dao.queryForAll().map { LearningProgramTag(it.id, it.name) }
}
