/*
 * Mirrors CategoriesRepository for tags. fetch throws the server's error before the table is
 * touched. Otherwise, in one batch, it deletes the module's tag rows and writes the new ones.
 * getTags reads back only the requested ids, as TagModel.
 */
package com.elberex.categories.data

import com.elberex.categories.data.db.TagTable
import com.elberex.categories.data.model.TagModel
import com.elberex.categories.data.network.CategoriesApi
import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.j256.ormlite.dao.Dao

/** A module's tags: [fetch] replaces the stored ones with the server's; [getTags] reads them. */
class TagsRepository(
    private val api: CategoriesApi,
    daoProvider: LearnProgramsDaoProvider,
) {
    private val dao: Dao<TagTable, String> = daoProvider.getDao(TagTable::class.java)

    suspend fun fetch(moduleId: Int) {
        val tags = api.getTags(moduleId).successOrThrow().tags.orEmpty()
        dao.callBatchTasks {
            dao.deleteBuilder().apply { where().eq("module_id", moduleId) }.delete()
            // A tag without a name is stored with an empty one.
            tags.forEach { dao.createOrUpdate(TagTable(moduleId, it.id, it.name.orEmpty())) }
        }
    }

    fun getTags(moduleId: Int, ids: List<Int>): List<TagModel> =
        dao.queryBuilder().apply {
            where().eq("module_id", moduleId).and().`in`("id", ids)
        }.query().map { TagModel(it.id, it.name) }
}
