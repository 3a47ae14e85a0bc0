/*
 * Syncs category lists from CategoriesApi into an ORMLite table and reads them back as
 * CategoryModel. fetch throws through successOrThrow before touching the table, so stored rows are
 * kept when the server fails. A success with no list clears them. Otherwise, in one batch, fetch
 * deletes the rows of that module and type and writes the new ones.
 */
package com.elberex.categories.data

import com.elberex.categories.data.db.CategoryTable
import com.elberex.categories.data.model.CategoryModel
import com.elberex.categories.data.network.CategoriesApi
import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.services.CodeException
import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.j256.ormlite.dao.Dao

/**
 * A module's categories: [fetch] replaces the stored categories of a module and type with the
 * server's; [getCategories] reads them back.
 */
class CategoriesRepository(
    private val api: CategoriesApi,
    daoProvider: LearnProgramsDaoProvider,
) {
    private val dao: Dao<CategoryTable, String> = daoProvider.getDao(CategoryTable::class.java)

    suspend fun fetch(moduleId: Int, type: String) {
        val categories = api.getCategories(moduleId, type).successOrThrow().categories.orEmpty()
        dao.callBatchTasks {
            dao.deleteBuilder().apply {
                where().eq("module_id", moduleId).and().eq("type", type)
            }.delete()
            categories.forEach {
                // A missing name becomes empty and a missing order becomes 0.
                dao.createOrUpdate(CategoryTable(moduleId, type, it.id, it.name.orEmpty(), it.order ?: 0))
            }
        }
    }

    /** The stored categories, all of them or only [ids] when given. */
    fun getCategories(moduleId: Int, type: String, ids: List<Int>?): List<CategoryModel> =
        dao.queryBuilder().apply {
            where().eq("module_id", moduleId).and().eq("type", type).apply {
                // With ids null no id filter is added; the rows are not sorted by order here.
                ids?.let { and().`in`("id", it) }
            }
        }.query().map { CategoryModel(it.id, it.name, it.order) }
}

/** The success part, or the server's error as a [CodeException]. */
internal fun <T> ResponseDto<T>.successOrThrow(): T =
    success ?: throw CodeException(error?.code ?: 0, error?.message)
