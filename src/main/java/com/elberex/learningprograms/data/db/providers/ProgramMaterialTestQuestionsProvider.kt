/*
 * Stores test questions and reads them back either by material_id or by question id. update
 * follows the same replace pattern as the longread pages: it deletes every stored question of each
 * material in the batch, then writes the incoming ones. Lookups by material or by id return an
 * empty list on SQLException.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestQuestion
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProgramMaterialTestQuestionsProvider @Inject constructor(daoProvider: LearnProgramsDaoProvider):DaoExtender<Int, ProgramMaterialTestQuestion>(daoProvider,ProgramMaterialTestQuestion::class.java){

    fun update(items: List<ProgramMaterialTestQuestion>) {
        try {
            dao.callBatchTasks {
                // Replace all stored questions of the materials being updated
                val testIds =  items.map { it.materialId }.toSet()
                // Example: questions with materialId 7, 7 and 9 give testIds {7, 9}, so all rows
                // of materials 7 and 9 are removed before the three are written.
                val deleteBuilder = dao.deleteBuilder()
                deleteBuilder.where().`in`("material_id",testIds)
                deleteBuilder.delete()
                items.forEach { dao.createOrUpdate(it) }
            }
        }catch (e:SQLException){
            e.printStackTrace()
        }
    }

    fun getForMaterialId(materialId: Int): List<ProgramMaterialTestQuestion> {
        return try {
            dao.queryBuilder().apply{ where().eq("material_id",materialId) }.query()
        } catch (e: SQLException) {
            e.printStackTrace()
            listOf()
        }
    }

    fun getIdsByMaterialsId(ids: List<Int>): List<Int?> {
        return try {
            // Only the id column is selected, so each loaded object is filled only in its id. The
            // mapped list holds one entry per question of any listed material. Unlike the other
            // reads, a failure here returns an empty list without printing the trace.
            dao.queryBuilder().selectColumns("id").apply { where().`in`("material_id",ids) }.query().map { it.id }
        }catch (e: SQLException) {
            listOf()
        }
    }

    /**
     * The questions of [ids] (matched against the id column, not material_id).
     */
    fun getByIds(ids: List<Int?>) = getListByIds(ids,"id")
}
